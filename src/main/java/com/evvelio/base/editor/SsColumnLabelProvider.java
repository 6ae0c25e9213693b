/*
 * Draws SsEntry rows for one tree column. update stores the index of the cell being painted, and
 * the text, image, color and font getters then pick the entry's SsCell with that index. Other
 * elements fall back to the ColumnLabelProvider defaults. Background precedence is the cell's own
 * color, then gray for disabled or read-only entries, then light yellow for empty values of most
 * template types, then the entry or category color.
 */
package com.evvelio.base.editor;

import com.evvelio.base.Def;
import com.evvelio.base.Util;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * SsColumnLabelProvider is used by SwitchSettings to draw cells in tree entries.
 *
 */
public class SsColumnLabelProvider extends ColumnLabelProvider {
  
  /**
   * Used only for tooltips, and null with the no-argument constructor.
   */
  private SsColumn column;
  /**
   * Set by update; a getter called without it sees the last painted index, or 0 before any paint.
   */
  private int columnIdx;
  
  public SsColumnLabelProvider(SsColumn c) {
    column = c;
  }
  
  public SsColumnLabelProvider() {
  }
  
  @Override
  public Font getFont(Object element){
    if (element instanceof SsEntry) {
      SsEntry entry = (SsEntry)element;
      Font fnt = entry.getFont();
      if (fnt != null) {
        return fnt;
      }
    }
    return super.getFont(element);
  }

  protected final int getColumnIdx() {
    return columnIdx;
  }
  
  @Override
  public Color getBackground(Object element) {
    if (!(element instanceof SsEntry)) {
      return super.getBackground(element);
    }

    SsEntry  entry = (SsEntry) element;
    Color color = null;

    // Cell background will overwrite the entry's.
    for (SsCell s : entry.getCells()) {
      // Only the first cell with this index is checked; if its background is null the loop breaks
      // instead of searching on.
      if (s.getColumnIndex() != getColumnIdx()) {
        continue;
      } else {
        color = s.getBackground();
        if (color != null) {
          return color;
        }
      }
      break;
    }

    color = entry.getBackground();
    if ((color == null) && entry.isCategoryEnable()) {
      // Used by category row if no other background.
      color = Display.getCurrent().getSystemColor(34);
    }
    
    // This helps make category's items more obvious, make it looks has text
    // boundary which is better than set to COLOR_WHITE
    if (!entry.isEnabled()) {
      // Overrides the entry and category color, but not a cell background, which already returned.
      return Def.COLOR_LIGHT_GRAY;
    }

    if ((entry.getTemplate() != null) && entry.getTemplate().isReadOnly()) {
      return Def.COLOR_LIGHT_GRAY;
    }
    
    if((entry.getTemplate() != null)) {
      char t = entry.getTemplate().getType();
      // Types 'c', 'b' and 'L' are exempt; every other template type with a null or empty value is
      // marked light yellow.
      if(    ('c' != t) && ('b' != t) && ('L' != t)) {
        if(Util.CString.IsNullOrEmpty(entry.getTemplate().getValue())) {
          return Def.COLOR_LIGHT_YELLOW;
        }
      }
    }

    // Null lets the tree use its default background.
    return color;
  }

  @Override
  public Color getForeground(Object element) {
    if (!(element instanceof SsEntry)) {
      return super.getForeground(element);
    }
    
    SsEntry entry = (SsEntry) element;
    if (!entry.isEnabled()) {
      return Def.COLOR_DARK_GRAY;
    }
    
    if ((entry.getTemplate() != null) && entry.getTemplate().isReadOnly()) {
      return Def.COLOR_DARK_GRAY;
    }

    // An enabled cell supplies its own foreground, a disabled one gets dark gray, and no matching
    // cell gives null.
    for (SsCell s : entry.getCells()) {
      if (s.getColumnIndex() == getColumnIdx()) {
        if (s.getEnabled()) {
          return s.getForeground();
        }
        return Def.COLOR_DARK_GRAY;
      }
    }
    return null;
  }

  @Override
  public Image getImage(Object element) {
    if ((element instanceof SsEntry)) {
      SsEntry entry = (SsEntry) element;

      for (SsCell s: entry.getCells()) {
        // Only "Check" cells in this column give an image; the cast assumes that type is always an
        // SsCellCheck.
        if (    !s.getType().equals("Check")  || 
                (s.getColumnIndex() != getColumnIdx())) {
          continue;
        }
  
        return ((SsCellCheck) s).getImageFromValue();
      }
    }
    
    return super.getImage(element);
  }

  @Override
  public String getText(Object element) {
    if (!(element instanceof SsEntry)) {
      return super.getText(element);
    }
    
    for (SsCell s: ((SsEntry)element).getCells()) {
      if (s.getColumnIndex() != getColumnIdx()) {
        continue;
      }
      return s.getLabelText();
    }

    return "";
  }

  @Override
  public String getToolTipText(Object element) {
    if (!(element instanceof SsEntry)) {
      return super.getToolTipText(element);
    }
    
    SsEntry entry = (SsEntry) element;
    String entryTip = entry.getToolTip();
    String cellTip = null;

    // Uses the column's index as a position in the cells list; a non-null cell tip wins over the
    // entry tip.
    if (column != null) {
      ArrayList<SsCell> cells = entry.getCells();
      if (cells.size() > column.getIndex()) {
        cellTip = cells.get(column.getIndex()).getToolTip();
      }
    }

    return (cellTip == null) ? entryTip : cellTip;
  }

  @Override
  public void update(ViewerCell cell) {
    Object element = cell.getElement();

    if (!(element instanceof SsEntry)) {
      super.update(cell);
      return;
    }
    
    SsEntry entry = (SsEntry) element;
    // The getters below look up the cell by this column index.
    columnIdx = cell.getColumnIndex();

    cell.setText(getText(entry));
    cell.setImage(getImage(entry));
    cell.setBackground(getBackground(entry));
    cell.setForeground(getForeground(entry));
    cell.setFont(getFont(entry));
  }
}
