/*
 * Describes one tree column by title, width, tooltip and position index, and may hold the JFace
 * TreeViewerColumn it is bound to. Static helpers look columns up by exact title in a given array.
 */
package com.evvelio.base.editor;

import org.eclipse.jface.viewers.TreeViewerColumn;

public class SsColumn {
  private String title;
  private String toolTipText;
  private int width;
  private int index;
  private TreeViewerColumn column;

  /**
   * The array and its elements are shared, so setIndex or setWidth on them affects every user.
   */
  public final static SsColumn[] columns = new SsColumn[] {
      new SsColumn("Description", 250),
      new SsColumn("Value", 250) };

  /**
   * Creates a SsColumn object with given title and width.
   * 
   * @param title of the column.
   * @param width of the column.
   */
  public SsColumn(String title, int width) {
    this(title, "", width);
  }

  /**
   * Create a SsColumn.
   * 
   * @param title of the column.
   * @param tooltip of the column.
   * @param width of the column.
   */
  public SsColumn(String title, String tooltip, int width) {
    this.title = title;
    this.width = width;
    // -1 means the column has not been given a position yet.
    index = -1;
    toolTipText = tooltip;
    column = null;
  }

  public void setIndex(int idx) {
    index = idx;
  }

  public int getIndex() {
    return index;
  }

  public String getTitle() {
    return title;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getWidth() {
    return width;
  }

  public void setToolTipText(String tip) {
    // A null tip resets the stored text to "" but returns before touching an already bound widget.
    if (tip == null) {
      toolTipText = "";
      return;
    }

    toolTipText = tip;

    // setTreeViewerColumn does not push the stored tip, so only later calls reach the widget.
    if (column != null) {
      column.getColumn().setToolTipText(tip);
    }
  }

  public String getToolTipText() {
    return toolTipText;
  }

  public void setTreeViewerColumn(TreeViewerColumn column) {
    this.column = column;
  }

  public TreeViewerColumn getTreeViewerColumn() {
    return column;
  }

  /**
   * Returns the first exact title match, or null when none matches.
   */
  public static SsColumn findColumnFromTitle(String title, SsColumn[] cols) {
    for (SsColumn col : cols) {
      if (col.getTitle().equals(title)) {
        return col;
      }
    }

    return null;
  }

  /**
   * Returns -1 when nothing matches; "Value" in columns gives 1.
   */
  public static int findIndexFromTitle(String title, SsColumn[] cols) {
    int ret = -1;
    for (int i = 0; i < cols.length; i++) {
      if (cols[i].getTitle().equals(title)) {
        ret = i;
        break;
      }
    }
    return ret;
  }

  public String toString() {
    return "SsColumn { Index = " + index + ": " + "title = " + title
        + ", width = "
        + width;
  }

}
