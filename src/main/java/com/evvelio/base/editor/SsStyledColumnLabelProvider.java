/*
 * Draws the cells of a Tree or Table viewer with the current highlight string marked and with long
 * text wrapped onto at most three lines. update finds case-insensitive matches of the string in
 * the cell text and stores them as style ranges, then hands the cell to an embedded label provider
 * and to the parent class. measure and paint wrap the text to the column's width minus the item's
 * indent, using one shared TextLayout. Before drawing, paint restyles a cell through
 * tryUpdateViewerCellStyle if the highlight string has changed since its item was last styled. A
 * getter switch sends all three methods back to plain parent behavior.
 */
package com.evvelio.base.editor;

import com.evvelio.base.Def;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.Var;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.IGetter;
import com.evvelio.base.sharp.KeyValuePair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class SsStyledColumnLabelProvider extends StyledCellLabelProvider {

    /**
     * Bit in copiedStyle that is set while owner draw is on; setStyle always adds it, and
     * setOwnerDrawEnabled sets or clears it.
     */
    private static final int OWNER_DRAW_ENABLED = 1 << 4;

    /**
     * Each public constructor sets one of tree and table; getTableOrTree, getColumnStyle and
     * tryUpdateViewerCellStyle check tree first.
     */
    private Tree tree = null;
    private Table table = null;

    /**
     * Gets each cell in update after the highlight ranges are set and before the parent's update
     * runs.
     */
    private SsColumnLabelProvider embeddedProvider;

    /**
     * Shared reference to the text to highlight; it is read again on each update and paint, so a
     * new value changes what the next repaint marks.
     */
    private Var<String> highlightString = null;

    /**
     * Returns the pixel width of column col of a Table or Tree, or 0 for any other composite.
     */
    public static int getColumnWidth(Composite tableOrTree, int col) {
        int columnWidth = 0;

        if (tableOrTree instanceof Table) {
            columnWidth = ((Table) tableOrTree).getColumn(col).getWidth();
        } else if (tableOrTree instanceof Tree) {
            columnWidth = ((Tree) tableOrTree).getColumn(col).getWidth();
        }

        return columnWidth;
    }

    /**
     * Finds how far the item's text starts to the right of its column's left edge. It sums the
     * widths of the columns before col to get the column's x, subtracts that from the x of the
     * item's text bounds, and clamps negative results to 0. Example: columns of 100 and 80 pixels
     * before col 2 give 180, and text bounds at x 200 give an indent of 20. A widget that does not
     * match the composite's kind gives 0.
     */
    public static int getIndentWidth(Composite tableOrTree, Widget widget, int col) {
        int indentWidth = 0;

        int colNum = col;
        int columnXPos = 0;
        int textBoundXPos = 0;

        if ((tableOrTree instanceof Table) && (widget instanceof TableItem)) {
            while (--colNum >= 0) {
                columnXPos += ((Table) tableOrTree).getColumn(colNum).getWidth();
            }

            TableItem item = (TableItem) widget;
            textBoundXPos = item.getTextBounds(col).x;
        } else if ((tableOrTree instanceof Tree) && (widget instanceof TreeItem)) {
            while (--colNum >= 0) {
                columnXPos += ((Tree) tableOrTree).getColumn(colNum).getWidth();
            }

            TreeItem item = (TreeItem) widget;
            textBoundXPos = item.getTextBounds(col).x;
        }

        indentWidth = ((textBoundXPos - columnXPos) > 0) ? (textBoundXPos - columnXPos) : 0;

        return indentWidth;
    }

    /**
     * Highlight background, the inverse of a system color; it is created with the field, so
     * Display.getCurrent() must return a display on the thread that builds the object.
     */
    private Color backGroundColor = UtilSwt.getInvertColor(Display.getCurrent().getSystemColor(31));

    /**
     * Stays null, so the highlight ranges set no foreground of their own.
     */
    private Color foreGroundColor = null;
    /**
     * Local copy of style bits read by useColors and drawFocus; it starts as OWNER_DRAW_ENABLED
     * alone because the constructors pass 0 to setStyle.
     */
    private int copiedStyle;

    /**
     * Created lazily by getSharedTextLayout and reused for every cell, so each caller sets text
     * and font again before it reads bounds.
     */
    private TextLayout cachedTextLayout;

    /**
     * Chains to the Tree constructor with a null column, so an SsColumnLabelProvider is built for
     * a null column.
     */
    public SsStyledColumnLabelProvider(final Tree tree, Var<String> strRef) {
        this(tree, null, strRef);

        this.tree = tree;
    }

    /**
     * Chains to the Table constructor with a null column, so an SsColumnLabelProvider is built for
     * a null column.
     */
    public SsStyledColumnLabelProvider(final Table table, Var<String> strRef) {
        this(table, null, strRef);

        this.table = table;
    }

    /**
     * When its value is false, update, measure and paint skip highlighting and wrapping and act as
     * the parent does; it starts as a writable value holding true.
     */
    IGetter<Boolean> enhancedStyleCellEnabledProvider = WritableValue.create(true);

    // data key holding the highlight string a viewer item was last styled with
    // items already styled with the current highlight string are not updated again
    private static final String TAG_STYLE_UPDATE = "TAG_STYLE_UPDATE";

    /**
     * A null provider is replaced by a new value holding true, so the enhanced path stays on.
     */
    public void setEnhancedStyleCellEnabledProvider(IGetter<Boolean> provider) {
        if (null == provider) {
            provider = WritableValue.create(true);
        }
        this.enhancedStyleCellEnabledProvider = provider;
    }

    public SsStyledColumnLabelProvider(final Tree tree, SsColumn column, Var<String> strRef) {
        this(column, strRef, new SsColumnLabelProvider(column));

        this.tree = tree;
    }

    public SsStyledColumnLabelProvider(final Tree tree, SsColumn column, Var<String> strRef, SsColumnLabelProvider embeddedProvider) {
        this(column, strRef, embeddedProvider);

        this.tree = tree;
    }


    public SsStyledColumnLabelProvider(final Table table, SsColumn column, Var<String> strRef) {
        this(column, strRef, new SsColumnLabelProvider(column));
        this.table = table;
    }

    /**
     * The constructor every public one reaches; it stores the embedded provider and highlight
     * reference and resets copiedStyle with style 0.
     */
    private SsStyledColumnLabelProvider(SsColumn column, Var<String> strRef, SsColumnLabelProvider embeddedProvider) {
        this.embeddedProvider = embeddedProvider;
        setTextReference(strRef);
        setStyle(0);
    }

    /**
     * Keeps only the COLORS_ON_SELECTION and NO_FOCUS bits of style and always adds
     * OWNER_DRAW_ENABLED; for style 0 the result is OWNER_DRAW_ENABLED alone.
     */
    private void setStyle(int style) {
        copiedStyle = (style & (COLORS_ON_SELECTION | NO_FOCUS)) | OWNER_DRAW_ENABLED;
    }

    /**
     * Returns tree when it is set, otherwise table, which is null if neither was set.
     */
    private Composite getTableOrTree() {
        return (tree != null) ? tree : table;
    }

    @Override
    public void setOwnerDrawEnabled(boolean enabled) {
        // Keeps the OWNER_DRAW_ENABLED bit of copiedStyle in step with the requested state,
        // changing it only when isOwnerDrawEnabled differs from that state.
        boolean isEnabled = isOwnerDrawEnabled();
        if (isEnabled != enabled) {
            if (enabled) {
                copiedStyle |= OWNER_DRAW_ENABLED;
            } else {
                copiedStyle &= ~OWNER_DRAW_ENABLED;
            }
        }

        // the parent takes over the requested owner draw state
        super.setOwnerDrawEnabled(enabled);
    }

    public void setTextReference(Var<String> highlightString) {
        this.highlightString = highlightString;
    }

    /**
     * With the switch on, rebuilds the cell's highlight ranges from scratch each time, then lets
     * the embedded provider and the parent act on the cell. With the switch off, old ranges are
     * not cleared and only the embedded provider and the parent run.
     */
    @Override
    public void update(final ViewerCell cell) {
        if (enhancedStyleCellEnabledProvider != null && !enhancedStyleCellEnabledProvider.get()) {
            if (embeddedProvider != null) {
                embeddedProvider.update(cell);
            }

            super.update(cell);
            return;
        }

        // first reset the style range
        cell.setStyleRanges(null);

        if (this.highlightString != null && !Util.CString.IsNullOrEmpty(this.highlightString.get())) {
            // Lowercasing both the highlight string and the cell text makes the match
            // case-insensitive, and quoting makes regex symbols in the string match literally.
            String patternLiteral = Pattern.quote(this.highlightString.get().toLowerCase());

            // allow line breaks after each space between two keywords
            patternLiteral = patternLiteral.replace(" ", "\\E (\\r\\n|\\r|\\n)*\\Q");

            String text = cell.getText().toLowerCase();

            Pattern pattern = Pattern.compile(patternLiteral);

            Matcher linkMatcher = pattern.matcher(text);

            int searchStartIndex = 0;

            // collect (start, length) pairs of the matches
            ArrayList<Integer> rangeList = new ArrayList<Integer>();
            // indexOf, searching from the end of the previous range, finds where the matched text
            // starts; ranges are stored flat as start, length, start, length.
            while (linkMatcher.find()) {
                String linkLiteral = linkMatcher.group();
                int startIndex = text.indexOf(linkLiteral, searchStartIndex);
                int len = linkLiteral.length();

                rangeList.add(startIndex);
                rangeList.add(len);

                searchStartIndex = startIndex + len;
            }

            if (!rangeList.isEmpty()) {
                ArrayList<StyleRange> styleList = new ArrayList<StyleRange>();
                // Each start and length pair becomes one StyleRange with a null foreground and the
                // inverted background; for example, 4, 3, 10, 3 gives two ranges.
                for (int index = 0; index < rangeList.size(); index += 2) {
                    styleList.add(new StyleRange(rangeList.get(index), rangeList.get(index + 1), foreGroundColor, backGroundColor));
                }

                cell.setStyleRanges(styleList.toArray(new StyleRange[styleList.size()]));
            }
        }

        if (embeddedProvider != null) {
            embeddedProvider.update(cell);
        }

        super.update(cell);
    }

    /**
     * Restyles the cell when the highlight string differs from the one stored on its item under
     * TAG_STYLE_UPDATE. Only TreeItem and TableItem widgets are handled, and any exception thrown
     * along the way is traced and dropped.
     */
    private void tryUpdateViewerCellStyle(Widget widget, ViewerCell cell) {
        if (widget != null && (widget instanceof TreeItem || widget instanceof TableItem)) {
            // do not let exception flow up
            try {
                String oldStyleData = (String) widget.getData(TAG_STYLE_UPDATE);
                String currentStyleData = this.highlightString.get();

                if (!Util.compareString(oldStyleData, currentStyleData, true, true)) {
                    // this also passes the update on to the embedded label provider
                    this.update(cell);

                    // store the highlight string into the item once its last column is updated
                    int totalColumn = (tree!=null)? tree.getColumnCount():table.getColumnCount();
                    // The tag is written only at the last column, so the item's other columns keep
                    // passing the check and are updated on each paint until the last column is
                    // styled with the same string.
                    if (cell.getColumnIndex() == (totalColumn -1)) {
                        widget.setData(TAG_STYLE_UPDATE, currentStyleData);
                    }
                }
            } catch (Exception e) {
                Tracer.D(e);
            }
        }
    }

    /**
     * Reflective handle to the parent class's own getViewerCell(Event, Object), looked up and made
     * accessible on first use.
     */
    Method getViewerCellParentMethod = null;
    /**
     * Width change that fonts in style ranges caused in the most recently measured cell; paint
     * adds it to the width of the focus rectangle.
     */
    private int deltaOfLastMeasure;

    /**
     * Calls the superclass's declared getViewerCell through the cached Method and returns null
     * when invoking it fails.
     */
    private ViewerCell getViewerCell(Event event, Object element) {
        if (this.getViewerCellParentMethod == null) {
            try {
                this.getViewerCellParentMethod = this.getClass().getSuperclass().getDeclaredMethod("getViewerCell", Event.class, Object.class);
                this.getViewerCellParentMethod.setAccessible(true);
            } catch (NoSuchMethodException | SecurityException e) {
                Tracer.D(e);
            }
        }


        try {
            return (ViewerCell) this.getViewerCellParentMethod.invoke(this, event, element);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Tracer.D(e);

            return null;
        }
    }

    /**
     * Loads the cell's text, font and style ranges into layout and returns the change in text
     * width the ranges caused. Styles are cleared over the whole text first so that ranges from a
     * previous cell do not carry over. Each range goes through the inherited prepareStyleRange and
     * is applied with an inclusive end index, hence start + length - 1. Widths are compared only
     * when some range carries its own font; otherwise the result is 0. Example: 120 pixels before
     * and 135 after a bold range give 15.
     */
    private int updateTextLayout(TextLayout layout, ViewerCell cell, boolean applyColors) {
        layout.setStyle(null, 0, Integer.MAX_VALUE);
        layout.setText(cell.getText());
        layout.setFont(cell.getFont());

        int originalTextWidth = layout.getBounds().width;
        boolean containsOtherFont = false;

        StyleRange[] styleRanges = cell.getStyleRanges();

        if (styleRanges != null) {
            for (StyleRange styleRange : styleRanges) {
                StyleRange curr = prepareStyleRange(styleRange, applyColors);
                layout.setStyle(curr, curr.start, (curr.start + curr.length) - 1);

                if (curr.font != null) {
                    containsOtherFont = true;
                }
            }
        }

        int textWidthDelta = 0;

        if (containsOtherFont) {
            textWidthDelta = layout.getBounds().width - originalTextWidth;
        }

        return textWidthDelta;
    }

    @Override
    protected void erase(Event event, Object element) {
        // must be here to ensure background color works
        super.erase(event, element);
    }

    /**
     * Word-wraps text to the column width minus the indent and returns the line count together
     * with the wrapped text. Words are split on single spaces and each is appended with a trailing
     * space. The first word of a line is taken without measuring; each later word is measured
     * together with the line so far. Null layout or empty text returns 1 and the text unchanged.
     * The layout is left holding the last measured line, so callers must set its text again.
     */
    private KeyValuePair<Integer, String> getCompressedTextContent(TextLayout layout, int columnIndex, int columnWidth, int indentWidth, String text) {
        if (layout == null || Util.CString.IsNullOrEmpty(text)) {
            return KeyValuePair.newInstance(1, text);
        }

        // Example: a 100-pixel column with an indent of 20 leaves 80; a negative result is clamped
        // to 0.
        int availableWidth = (columnWidth - indentWidth);
        availableWidth = Math.max(0, availableWidth);

        Queue<String> wordQueue = new LinkedList<>();

        // split all words and add them into queue
        for (String word : Delegates.forall(text.split(" ")).toArrayList()) {
            wordQueue.offer(word.trim());
        }

        int maxLine = 3;
        int currentLine = 1;
        String allText = "";
        String lineText = "";

        while (!wordQueue.isEmpty()) {
            String word = wordQueue.poll();

            if ("".equals(lineText)) {
                lineText += (word + " ");
                continue;
            }

            layout.setText(lineText + word + " ");
            int currentLineWidth = layout.getBounds().width;

            if (currentLineWidth > availableWidth) {
                if (currentLine < maxLine) {
                    allText += (lineText + Def.OS_LINEFEED);

                    lineText = word + " ";

                    currentLine++;
                } else {
                    // On the third line the overflowing word and every remaining word go onto that
                    // line, however wide it gets.
                    lineText += (word + " ");

                    // last line
                    // add all remaining words into lineText
                    while (!wordQueue.isEmpty()) {
                        String remainingWord = wordQueue.poll();

                        lineText += (remainingWord + " ");
                    }
                }
            } else {
                lineText += (word + " ");
            }
        }

        // do not forget to add last line's content to allText
        if (!lineText.isEmpty()) {
            allText += lineText;
        }

        // currentLine never exceeds maxLine, so the count is between 1 and 3.
        return KeyValuePair.newInstance(currentLine, allText);
    }

    @Override
    protected void measure(Event event, Object element) {
        if (enhancedStyleCellEnabledProvider != null && !enhancedStyleCellEnabledProvider.get()) {
            super.measure(event, element);
            return;
        }

		/* Do not change event.width of the cell here, otherwise the following cells' content is displayed wrongly */

        if (!isOwnerDrawEnabled()) {
            super.measure(event, element);
            return;
        }

        ViewerCell cell = getViewerCell(event, element);
        boolean applyColors = useColors(event);
        TextLayout layout = getSharedTextLayout(event.display);
        // The font is set before wrapping so that the measured widths use the cell's font.
        layout.setFont(cell.getFont());

        int col = cell.getColumnIndex();
        Widget widget = event.item;

        int indentWidth = getIndentWidth(getTableOrTree(), widget, col);
        int columnWidth = getColumnWidth(getTableOrTree(), col);

        KeyValuePair<Integer, String> pair = getCompressedTextContent(layout, col, columnWidth, indentWidth, cell.getText());

        // With more than one line the height only grows, keeping any taller height set earlier; a
        // single line sets the height to its text extent exactly.
        if (pair.getKey() > 1) {
            Point size = event.gc.textExtent(pair.getValue());
            event.height = Math.max(event.height, size.y);
        } else {
            // single line
            Point size = event.gc.textExtent(pair.getValue());

            event.height = size.y;
        }

        // get the delta then update with style...
        deltaOfLastMeasure = updateTextLayout(layout, cell, applyColors);
    }

    @Override
    protected void paint(Event event, Object element) {
        if (enhancedStyleCellEnabledProvider != null && !enhancedStyleCellEnabledProvider.get()) {
            super.paint(event, element);
            return;
        }

        if (!isOwnerDrawEnabled()) {
            super.paint(event, element);
            return;
        }

        Composite composite = getTableOrTree();
        ViewerCell cell = getViewerCell(event, element);

        Rectangle textBounds = cell.getTextBounds();
        Rectangle area = composite.getClientArea();

        // Cells whose text bounds lie outside the visible client area are neither restyled nor
        // drawn.
        if (!area.intersects(textBounds)) {
            return;
        }

        // make sure the current viewer cell is styled with the current highlight string
        this.tryUpdateViewerCellStyle(event.item, cell);

        boolean applyColors = useColors(event);

        GC gc = event.gc;

        // The old colors are put back only when applyColors is set, since only then are they
        // changed.
        Color oldForeground = gc.getForeground();
        Color oldBackground = gc.getBackground();

        if (applyColors) {
            Color foreground = cell.getForeground();

            if (foreground != null) {
                gc.setForeground(foreground);
            }

            Color background = cell.getBackground();

            if (background != null) {
                gc.setBackground(background);
            }
        }

        // for eclipse default image and text drawing function, they may have fixed position for each column
        // if we don't handle this way, the image/text will be screwed~!!!

        Image image = cell.getImage();

        if (image != null) {
            Rectangle imageBounds = cell.getImageBounds();

            if (imageBounds != null) {
                Rectangle bounds = image.getBounds();

                // Centers the image in its bounds; Math.max keeps a larger image at the top-left
                // of the bounds instead of shifting it up or left. Example: bounds 20 wide and an
                // image 16 wide give an x offset of 2.
                int x = imageBounds.x + Math.max(0, (imageBounds.width - bounds.width) / 2);
                int y = imageBounds.y + Math.max(0, (imageBounds.height - bounds.height) / 2);

                gc.drawImage(image, x, y);
            }
        }

        if (textBounds != null) {
            TextLayout textLayout = getSharedTextLayout(event.display);

            int col = cell.getColumnIndex();
            Widget widget = event.item;

            int indentWidth = getIndentWidth(getTableOrTree(), widget, col);
            int columnWidth = getColumnWidth(getTableOrTree(), col);

            KeyValuePair<Integer, String> pair = getCompressedTextContent(textLayout, col, columnWidth, indentWidth, cell.getText());

            textLayout.setText(pair.getValue());
            // The wrapped text is written back into the cell, so updateTextLayout on the next line
            // lays out and styles the wrapped text.
            cell.setText(pair.getValue());

            updateTextLayout(textLayout, cell, applyColors);
            Rectangle layoutBounds = textLayout.getBounds();

            int style = getColumnStyle(cell.getColumnIndex());

            int x = textBounds.x;

            if ((style & SWT.RIGHT) != 0) {
                // Example: bounds at x 10 and 100 wide with a layout 60 wide give x 50 for right
                // alignment, and 30 when centered.
                x = (textBounds.x + textBounds.width) - textLayout.getBounds().width;
            } else if ((style & SWT.CENTER) != 0) {
                x = textBounds.x + ((textBounds.width - textLayout.getBounds().width) / 2);
            }

            // Centers the text block vertically, never placing it above the top of the bounds.
            int y = textBounds.y + Math.max(0, (textBounds.height - layoutBounds.height) / 2);

            if (gc.isClipped()) {
                Rectangle saveClipping = gc.getClipping();
                // Clips to the text bounds while drawing so that wrapped lines do not paint over
                // neighboring cells, then restores the previous clip.
                gc.setClipping(textBounds);
                textLayout.draw(gc, x, y);
                gc.setClipping(saveClipping);
            } else {
                x = textBounds.x;
                textLayout.draw(gc, x, y);
            }
        }

        if (drawFocus(event)) {
            Rectangle focusBounds = cell.getViewerRow().getBounds();
            // The focus rectangle covers the row, widened by the font delta recorded in the last
            // measure.
            gc.drawFocus(focusBounds.x, focusBounds.y, focusBounds.width + deltaOfLastMeasure, focusBounds.height);
        }

        if (applyColors) {
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
        }
    }

    /**
     * Reads the alignment bits of the column; with neither control set it returns 0, so paint
     * keeps the left x.
     */
    private int getColumnStyle(int columnIndex) {
        if (tree != null) {
            return tree.getColumn(columnIndex).getStyle();
        } else if (table != null) {
            return table.getColumn(columnIndex).getStyle();
        } else {
            return 0;
        }
    }

    /**
     * Creates the layout once, using the viewer control's orientation bits; later calls return the
     * same layout and ignore display.
     */
    private TextLayout getSharedTextLayout(Display display) {
        if (cachedTextLayout == null) {
            int orientation = (getViewer().getControl().getStyle() & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT));
            cachedTextLayout = new TextLayout(display);
            cachedTextLayout.setOrientation(orientation);
        }

        return cachedTextLayout;
    }


    /**
     * Cell colors apply unless the item is selected, or when COLORS_ON_SELECTION is in
     * copiedStyle.
     */
    private boolean useColors(Event event) {
        return (((event.detail & SWT.SELECTED) == 0) || ((copiedStyle & COLORS_ON_SELECTION) != 0));
    }

    /**
     * Focus is drawn for a focused item unless NO_FOCUS is in copiedStyle.
     */
    private boolean drawFocus(Event event) {
        return (((event.detail & SWT.FOCUSED) != 0) && ((copiedStyle & NO_FOCUS) == 0));
    }

}
