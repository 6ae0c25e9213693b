/*
 * Shows a list of SsEntry rows in an SWT tree through a JFace TreeViewer, with one tree column per
 * SsColumn, an editor and label provider on each column, and an optional undo/redo toolbar and
 * icon above the tree. setPropertyInput is the main path: it links rows to the viewer, derives the
 * columns from the rows' cells, clears change marks, sets the input, expands rows, sizes columns
 * and resets the undo history. Cell edits pass through triggerModifyEvent, which checks characters
 * and tokens, runs modify listeners in order, and then either marks the row as changed or restores
 * the old value. Header clicks sort rows only after sortColumn(true) installs the Comparator, and
 * Enter in a cell editor moves editing to the next row.
 */
package com.evvelio.base.editor;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.Resource;
import com.evvelio.base.SsNode;
import com.evvelio.base.Token;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.events.GlobalEvents;
import com.evvelio.base.events.Var;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;

public class PropertyViewer {

    /**
     * Owns a toolbar placed in a GridLayout composite. The toolbar starts with zero height and
     * takes normal height once its first item is added.
     */
    public static class ToolBarHolder
    {
        public ToolBar toolbar;

        public ToolBarHolder(Composite targetComposite) {
            toolbar = new ToolBar(targetComposite, SWT.RIGHT);
                    
            GridData gd_toolbar = new GridData(SWT.FILL, SWT.CENTER, true, false);
            // A zero height hint keeps the empty toolbar from taking a row of space. newToolItem
            // changes the hint to -1 (SWT.DEFAULT) once an item exists.
            gd_toolbar.heightHint = 0;
            toolbar.setLayoutData(gd_toolbar); 
        }

        /**
         * Builds the item, turning a null text into an empty string because ToolItem.setText
         * rejects null. It attaches the listener only when one is given, then lets the toolbar
         * take its natural height.
         */
        public ToolItem newToolItem(int style, String text, Image image,
                SelectionListener listener) {
            ToolItem result = new ToolItem(toolbar, style);
            if (text == null)
            {
                text = ""; //$NON-NLS-1$
            }
            result.setText(text);
            result.setImage(image);
            if (listener != null)
            {
                result.addSelectionListener(listener);
            }
            
            Object layoutData = toolbar.getLayoutData();
            if (layoutData == null)
                return result;
            
            if (layoutData instanceof GridData)
            {
                GridData gridData = (GridData)toolbar.getLayoutData();
                int heightHint = gridData.heightHint;
                // Only the zero hint set by the constructor is replaced, so a height hint a caller
                // set to another value is kept.
                if (heightHint == 0 )
                {
                    gridData.heightHint = -1;
                }
            }
            
            return result;
        }

        public ToolItem newToolItem(String text, Image image,
                SelectionListener listener) {

            return newToolItem(SWT.NONE, text, image, listener);
        }

        /**
         * Wraps the boolean-returning action in PropertyViewerToolBarHolderClosure and uses it as
         * the item's selection listener.
         */
        public ToolItem newToolItem(String string, Image image,
                Delegates.Func<Boolean> action) {
            return newToolItem(string, image, new PropertyViewerToolBarHolderClosure(this, action));
        }

    }
    
    /**
     * The foreground that marks an edited row. resetEntryColor removes only this exact colour.
     */
    private static final Color COLOR_DATA_CHANGE = Def.COLOR_RED;

    /**
     * These three fields are static, so every PropertyViewer instance shares them. Each successful
     * edit in any viewer overwrites them through indicateDataChange.
     */
    private static String changeDescription = null;
    private static String oldValue;
    private static String newValue;

    private Shell parentShell;
    private TreeViewer treeViewer;
    private Tree theTree;
    private ArrayList<SsEntry> lstEntry;
    private PropertyMenu menu;
    private SsTreeEditorProcess treeEditorProcess;
    private SsColumn[] columns;

    private String menuEntryName = "Entry"; //$NON-NLS-1$
    private String menuCategoryName = "Category"; //$NON-NLS-1$
    private String menuDeleteName = ""; //$NON-NLS-1$

    private ArrayList<PropertyViewerEvent> lstEvent;
    private ICellEditorListener ceListener;
    private SsInterface.SsIContentChangedListener sccListener;
    private SsInterface.SsICompareListener cmpListener;
    private ArrayList<SsInterface.SsIModifyListener> modifyListener;
    private SsInterface.SsIDialogCellEditorListener sceDialogListener;
    private PropertyMenu.IPropertyMenuListener menuListener;
    private String pluginId;
    /**
     * Column index that selectAndEditNextField opens on the next row after Enter. The default 1 is
     * the second column.
     */
    private int valueIndex = 1;

    // for undo
    private SsCellUndo undo;
    /**
     * Undo and redo buttons, created only when undo support is on. The undo field stays null until
     * the first setPropertyInput, which hands these items to a new SsCellUndo.
     */
    private ToolItem tiUndo;
    private ToolItem tiRedo;
    
    
    private boolean enableUndo;
    private boolean autoWidth;
    private Composite targetComposite;
    private Label labelIcon;
    private Image icon;
    /**
     * Number of grid columns in the wrapper composite: 1 for the toolbar alone, 2 when an icon
     * label sits beside it. The tree spans all of them so it sits underneath.
     */
    private int layoutNum = 1;
    
    /**
     * One shared Var handed to every column's label provider. setTextHighlight changes the value
     * all providers see and then redraws the rows.
     */
    private final Var<String>  highlightText = new Var<String>();
    /**
     * Exists only when the viewer was built with undo support. All newToolItem wrappers delegate
     * to it.
     */
    ToolBarHolder toolbarHolder;
    
    /**
     * Optional factory that refreshColumns uses for each column's label provider. When null, a
     * plain SsStyledColumnLabelProvider is built instead.
     */
    private Delegates.Func3<Tree,SsColumn,Var<String>,SsStyledColumnLabelProvider> columnLabelProviderCreator;
    
    public static void warnDataChangeIfNeeded()
    {
    }

    /**
     * Single selection, no undo toolbar and fixed column widths. With these settings a null
     * columns array shows an internal error.
     */
    public PropertyViewer(Composite parent, SsColumn[] columns)
    {
        this(parent, columns, false, false, false);
    }
    
    public PropertyViewer(Composite parent,
            SsColumn[] columns, boolean multiSelect, boolean supportUndo, boolean autoWidth)
    {
        this(parent, columns, multiSelect, supportUndo, autoWidth, null);
    }
    
    public PropertyViewer(Composite parent,
            SsColumn[] columns, boolean multiSelect, boolean supportUndo, boolean autoWidth, Image icon)
    {
        this(parent, columns, multiSelect, supportUndo, autoWidth, icon, null);
    }
    
    /**
     * With undo support the tree goes into a new GridLayout composite together with the optional
     * icon label and toolbar. Otherwise the tree is created directly in the parent.
     */
    public PropertyViewer(Composite parent,
            SsColumn[] columns, boolean multiSelect, boolean supportUndo, boolean autoWidth,
            Image icon,            
            Delegates.Func3<Tree,SsColumn,Var<String>,SsStyledColumnLabelProvider> columnLabelProviderCreator
            ) {

        this.columns = columns;
        this.autoWidth = autoWidth;
        this.icon = icon;
        if (icon != null)
            layoutNum = 2;
        this.columnLabelProviderCreator = columnLabelProviderCreator;

        this.parentShell = parent.getShell();
        this.enableUndo = supportUndo;

        if (supportUndo) {
            targetComposite = new Composite(parent, 0);
            
            // verticalSpacing 0 keeps the toolbar and the tree flush against each other.
            GridLayout grigLayout = new GridLayout(layoutNum, false);
            grigLayout.verticalSpacing = 0;
            targetComposite.setLayout(grigLayout);
            
            if (icon != null)
            {
                this.labelIcon = new Label(targetComposite, SWT.NONE);
                this.labelIcon.setImage(icon);
            }
            
            toolbarHolder = new ToolBarHolder(targetComposite);
            initToolItems();
        }
        else
        {
            targetComposite = parent;
        }

        int treeStyle = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
        if (multiSelect)
            treeStyle |= SWT.MULTI;

        this.treeViewer = new TreeViewer(targetComposite, treeStyle);
        this.theTree = this.treeViewer.getTree();

        
        // GridData is set only when the host actually uses a GridLayout. Under any other layout
        // the tree keeps its default layout data.
        if ( targetComposite.getLayout() instanceof GridLayout)
        {
            theTree.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,layoutNum,1));
        }

        // The plugin id chooses the token manager in doTokenCheck. updatePluginId can replace it
        // later.
        this.pluginId = Debug.getCallerPluginId();
        this.lstEntry = new ArrayList<SsEntry>();
        this.lstEvent = new ArrayList<PropertyViewerEvent>();
        this.modifyListener = new ArrayList<SsInterface.SsIModifyListener>();
        this.ceListener = null;
        this.sccListener = null;
        this.cmpListener = null;
        this.menuListener = null;
        this.treeEditorProcess = null;

        this.theTree.setHeaderVisible(true);

        this.menu = new PropertyMenu(this);
        this.theTree.setMenu(menu.getPopupMenu());

        // A null column array is allowed without an error when autoWidth is set. setPropertyInput
        // can then derive the columns from the cells of the entries.
        if (columns == null) {
            if ( ! autoWidth )
            {
                Ui.showInternalError(Message.PropertyViewer_colu_not_spec);
            }
        } else {
            setColumns(columns);
        }

        // Ctrl+Z undoes and Ctrl+Y redoes, both on key release. Keys are ignored until
        // setPropertyInput has created the undo object.
        if (enableUndo) {
            theTree.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(org.eclipse.swt.events.KeyEvent e) {
                    if (undo == null)
                        return;
                    boolean ctrlPressed = (e.stateMask & SWT.CTRL) != 0;
                    if (ctrlPressed) {
                        if (e.keyCode == 'z') // ctrl+z
                        {
                            undo.doUndo();
                        } else if (e.keyCode == 'y') // ctrl+y
                        {
                            undo.doRedo();
                        }
                    }
                }
            });
        }

        // Added through addCellKeyListener, so it goes into the viewer event list rather than onto
        // the tree. The event source is taken as a Control. If its background equals
        // SsCellEditor.COLOR_CELL_FAIL, Enter does not move on, so a rejected value keeps the
        // editor. Otherwise the row index is worked out now, and the move to the next row is
        // handed to UtilSys.runOnUi.
        addCellKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    Control control = (Control) e.getSource();
                    Color color = control.getBackground();
                    SsEntry entry = getSelectedEntry();
                    final ArrayList<SsEntry> allEntry = getPropertyOutput();
                    final int currentIndex = allEntry.indexOf(entry);
                    if (!color.equals(SsCellEditor.COLOR_CELL_FAIL)) {
                        UtilSys.runOnUi(() -> selectAndEditNextField(allEntry, currentIndex));
                    }
                }
            }
        });
        
        UtilSwt.addGrayLineSeparator(theTree);
    }

    public String getPluginId() {
        return this.pluginId;
    }

    /**
     * Paint handler for erasing rows. For every tree item it keeps default foreground drawing on.
     * In column 1 only, it draws a one-pixel underline for rows that have more than one cell and a
     * template whose type is neither 'c' nor 'b' and whose value is empty.
     */
    final Listener treeViewEraseItemListener = new Listener() {
        
        @Override
        public void handleEvent(org.eclipse.swt.widgets.Event event) {
            
            GC gc = event.gc;
            Widget item = event.item;
            if ( (item == null) || !( item instanceof TreeItem) )
                return;

            // Setting FOREGROUND asks SWT to draw the item text in the normal way after this
            // handler runs.
            event.detail |= SWT.FOREGROUND;

            // only the second column gets the underline below
            if (event.index != 1)
                return;

            TreeItem ti = (TreeItem) item;
            Object data = ti.getData();
            if ( data == null || !(data instanceof SsEntry) )
                return;

            final SsEntry entry = (SsEntry) data;
            if (entry.getTemplate() == null)
            {
                return;
            }

            if (entry.getCells().size() <= 1)
                return;

            char type = entry.getTemplate().getType();
            if ( !(type == 'c' || type == 'b')
                    && Util.CString.IsNullOrEmpty(entry.getTemplate().getValue()) ) {
                Rectangle clipping = gc.getClipping();
                int checkboxSize = 20;
                clipping.x += checkboxSize;
                if ( (clipping.width - checkboxSize * 2) >0)
                    clipping.width -= checkboxSize * 2;

                int penWidth = 1;
                TreeItem[] selection = ti.getParent().getSelection();
                // White is used when this item is the first selected item, so the line stays
                // visible on the selection background.
                if ( (selection != null) && (selection.length > 0) && (selection[0] == ti) ) {
                    gc.setForeground(Def.COLOR_WHITE);
                } else {
                    gc.setForeground(new Color(gc.getDevice(), 32, 51, 255));
                }

                gc.setLineStyle(SWT.LINE_SOLID);
                gc.setLineWidth(penWidth);
                // Puts the line on the last pixel row inside the clip, so the cell's own bounds
                // hold it.
                int lineY = clipping.y + clipping.height - penWidth;
                gc.drawLine(clipping.x, lineY, clipping.x + clipping.width, lineY);

                // Clearing BACKGROUND and HOT stops SWT from painting the background or hover
                // highlight over the line just drawn.
                event.detail &= ~SWT.BACKGROUND;
                event.detail &= ~SWT.HOT;
            }
        }
    };
    
    /**
     * Returns null whenever undo support is off, even if an undo object exists.
     */
    protected SsCellUndo getUndo() {
        return enableUndo ? undo : null;
    }

    public void doUndo() {
        if (undo == null)
            return;
        undo.doUndo();
    }

    public void doRedo() {
        if (undo == null)
            return;
        undo.doRedo();
    }

    /**
     * Called from the constructor after the toolbar holder exists. Both buttons start disabled
     * because no undo object exists until setPropertyInput builds one and takes over their enabled
     * state.
     */
    protected void initToolItems() {
        if (enableUndo) {
            tiUndo = newToolItem(Message.Common_Undo, Resource.imageMoveUp16,
                    new SelectionAdapter() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            undo.doUndo();
                        }
                    });
            tiUndo.setEnabled(false);
            tiUndo.setToolTipText(Message.PropertyViewer_undo_prev_chg);

            tiRedo = newToolItem(Message.Common_Redo, Resource.imageMoveDown16,
                    new SelectionAdapter() {

                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            undo.doRedo();
                        }
                    });
            tiRedo.setEnabled(false);
            tiRedo.setToolTipText(Message.PropertyViewer_redo_prev_chg);
        }
    }

    /**
     * Opens a popup menu under a DROP_DOWN tool item when its arrow is clicked. Clicks on the body
     * of the item are ignored here. Each menu entry added through add gets a
     * PropertyViewerDropdownSelectionListenerClosure built from this listener.
     */
    public static class DropdownSelectionListener extends SelectionAdapter {
        ToolItem dropdown;
        private Menu menu;
        SelectionListener adapterSelectionListener;

        public DropdownSelectionListener(ToolItem dropdown) {
            this(dropdown, null);

        }

        public DropdownSelectionListener(ToolItem dropdown,
                SelectionListener adaptListener) {
            this.dropdown = dropdown;
            this.adapterSelectionListener = adaptListener;
            menu = new Menu(dropdown.getParent().getShell());
        }

        public void add(String item) {
            MenuItem menuItem = new MenuItem(menu, SWT.NONE);
            menuItem.setText(item);
            menuItem.addSelectionListener(new PropertyViewerDropdownSelectionListenerClosure(this));
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
            if (event.detail == SWT.ARROW) {
                ToolItem item = (ToolItem) event.widget;
                Rectangle rect = item.getBounds();
                // Converts the item's top-left corner to display coordinates and opens the menu at
                // its bottom edge. For example, an item 22 pixels high at display y=100 gives a
                // menu at y=122.
                Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
                menu.setLocation(pt.x, pt.y + rect.height);
                menu.setVisible(true);
            }
        }
    }

    /**
     * Creates the drop-down item with no direct listener. The caller's listener, which may be
     * null, is wrapped into the drop-down listener, and each string in items becomes one menu
     * entry in iteration order.
     */
    public ToolItem newDropDownToolItem(Iterable<String> items, String text, Image image, SelectionListener listener)
    {       
        ToolItem ret = newToolItem(SWT.DROP_DOWN, text, image, null);
        DropdownSelectionListener dropDown = new DropdownSelectionListener(
                ret, UtilSwt.CallBackAdapter.onSelected(e -> {
                    if (listener != null)
                        listener.widgetSelected(e);
                }));
        for(String item : items)
        {
            dropDown.add(item);
        }
        ret.addSelectionListener(dropDown);
        return ret; 
    }
    
    /**
     * These wrappers need the toolbar holder, which only exists when the viewer was built with
     * undo support.
     */
    public ToolItem newToolItem(int style, String text, Image image, SelectionListener listener) {
        return toolbarHolder.newToolItem(style, text, image, listener );
    }

    public ToolItem newToolItem(String text, Image image, SelectionListener listener) {
        return toolbarHolder.newToolItem(text, image, listener );
    }

    public ToolItem newToolItem(String string, Image image, Delegates.Func<Boolean> func) {
        return toolbarHolder.newToolItem(string, image, func);
    }

    /**
     * Same as the three-argument form, then sets the tooltip on the returned item.
     */
    public ToolItem newToolItem(String text, String toolTip, Image image, SelectionListener listener) {
        ToolItem item = newToolItem(text, image, listener);
        item.setToolTipText(toolTip);
        return item;
    }

    /**
     * The image is always stored, but it is shown only if the icon label was created, which
     * happens when undo support and an icon were both given to the constructor.
     */
    public void setIcon(Image iconImage)
    {
        this.icon = iconImage;
        if ( labelIcon != null )
        {
            labelIcon.setImage(iconImage);
        }
    }
    
    public void setIconToolTip( String tooltip )
    {
        if ( labelIcon != null)
        {
            labelIcon.setToolTipText(tooltip);
        }
    }

    /**
     * The highlight value is stored before the disposal check, so label providers still see it.
     * Then the bounds of each top-level item are redrawn so the providers repaint with the new
     * text.
     */
    public void setTextHighlight(String string) {

        highlightText.set(string);
        if ( theTree == null || theTree.isDisposed() )
            return;
        
        UtilSys.runOnUi(()->{
            for(TreeItem item : theTree.getItems())
            {
                Rectangle rectangle = item.getBounds();
                theTree.redraw(rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
            }
            
        });
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        this.treeViewer.addSelectionChangedListener(listener);
    }

    public Tree getTree() {
        return this.theTree;
    }

    public void setSelection(SsEntry entry) {
        this.treeViewer.setSelection(entry != null ? new StructuredSelection(
                entry) : null);
    }

    /**
     * Opens the cell editor of the given column for the entry through JFace.
     */
    public void editEntry(SsEntry entry, int columnIndex) {
        this.treeViewer.editElement(entry, columnIndex);
    }

    public Shell getShell() {
        return this.parentShell;
    }

    public void setValueIndex(int index) {
        this.valueIndex = index;
    }

    /**
     * Moves editing to the row after currentEntryIndex in the flattened row list. An index of -1
     * means the index is found again from the current selection, and a negative result does
     * nothing. For example, with 5 rows and index 2, row 3 is edited in column valueIndex, while
     * index 4 does nothing. A next row whose template type is 'b' is only selected, not edited.
     */
    private void selectAndEditNextField(ArrayList<SsEntry> allEntry,
            int currentEntryIndex) {
        if (allEntry == null)
            allEntry = getPropertyOutput();


        int currentIndex = currentEntryIndex;
        if (currentEntryIndex == -1) { // 0xFFFFFFFF
            SsEntry entry = getSelectedEntry();
            currentIndex = allEntry.indexOf(entry);
        }

        if (currentIndex < 0)
            return;

        if (currentIndex < allEntry.size() - 1) {
            SsEntry nextEntry = allEntry.get(currentIndex + 1);

            CommonTemplateEntry template = nextEntry.getTemplate();
            boolean editIt = template == null ? true : template.getType() != 'b';

            if (editIt){
                try {
                    if(treeViewer != null && !treeViewer.getControl().isDisposed()) {
                        if( treeViewer != null)
                            treeViewer.cancelEditing();
                        treeViewer.editElement(nextEntry, valueIndex);
                    }else {
                        // prevent : The object has been disposed
                        return;
                    }

                } catch (Exception e) {
                    Debug.showDebugInfo(e.getMessage(), true);
                }
            } else {
                treeViewer.setSelection(new StructuredSelection(nextEntry));
            }
        }
    }

    /**
     * Selects and reveals the first row in flattened order whose template title equals the given
     * title. Every row checked before the match must have a template with a title.
     */
    public void setSelection(String title) {

        for (SsEntry theEntry : getPropertyOutput()) {
            if (theEntry.getTemplate().getTitle().equals(title)) {
                this.treeViewer.setSelection(new StructuredSelection(theEntry),
                        true);
                break;
            }
        }

    }

    public void updatePluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setEnabled(boolean enabled) {
        this.theTree.setEnabled(enabled);
    }

    /**
     * Replacing the columns rebuilds them fully, which also removes all items from the tree.
     */
    public void setColumns(SsColumn[] columns) {
        this.columns = columns;
        refreshColumns();
    }

    /**
     * Label providers receive this Var itself rather than its value, so
     * setEnhancedStyleCellEnabled reaches providers that already exist without rebuilding the
     * columns.
     */
    Var<Boolean> enhancedStyleCellEnabled = Var.create(true);
    
    public boolean isEnhancedStyleCellEnabled() {
        return enhancedStyleCellEnabled.get().booleanValue();
    }

    public void setEnhancedStyleCellEnabled(boolean bEnabled) {
        enhancedStyleCellEnabled.set(bEnabled);
    }
    
    /**
     * With autoWidth, each column width is first scaled to its share of the client width minus 20.
     * For example, a client width of 520 gives 500, and widths 100 and 300 (total 400) become 125
     * and 375. If every width is 0, the ratio is NaN and casts to 0. The tree's columns are then
     * disposed and rebuilt, each with a sort listener, a cell editor and a label provider.
     */
    private void refreshColumns() {
        int arraySize = this.columns == null ? 0 : this.columns.length;
        if (arraySize == 0)
            return;
        
        if (autoWidth)
        {
            Rectangle clientArea = targetComposite.getClientArea();
            int parentWidth = clientArea.width - 20;
            if ( parentWidth > 0 )
            {
                int totalWidth = 0;
                for(SsColumn column : columns)
                {
                    totalWidth += column.getWidth();
                }
                
                for(SsColumn column : columns)
                {
                    int oldWidth = column.getWidth();
                    float ratio = oldWidth / ( (float)totalWidth);                    
                    ratio *= parentWidth;
                    int newWidth = (int)ratio;
                    column.setWidth(newWidth);
                }
            }
        }
        

        this.theTree.removeAll();
        String[] columnsTitle = new String[arraySize];
        CellEditor[] editors = new CellEditor[arraySize];
        clearTreeViewerColumn();
        ColumnViewerToolTipSupport.enableFor(this.treeViewer);
        int index=-1;
        for (SsColumn column : this.columns) {
            TreeViewerColumn tc = new TreeViewerColumn(this.treeViewer,
                    SWT.NONE);
            tc.getColumn().setText(column.getTitle());
            tc.getColumn().setWidth(column.getWidth());
            tc.getColumn().setToolTipText(column.getToolTipText());

            
            // index starts at -1, so the pre-increment gives 0-based indexes that match the
            // editors and titles arrays.
            tc.getColumn().addSelectionListener(new SortListener(++index, this));
            column.setTreeViewerColumn(tc);
            column.setIndex(index);

            columnsTitle[index]= column.getTitle();
            editors[index] = new SsCellEditor(this,column);
            SsStyledColumnLabelProvider cellLabelProvider  =null;
            if ( columnLabelProviderCreator == null )
            {
                cellLabelProvider =  new SsStyledColumnLabelProvider(theTree, column, highlightText);
            }
            else
            {
                cellLabelProvider =  columnLabelProviderCreator.Invoke(theTree, column, highlightText);
            }
            cellLabelProvider.setEnhancedStyleCellEnabledProvider(enhancedStyleCellEnabled);
            tc.setLabelProvider(cellLabelProvider);
        }
        this.treeViewer.setCellEditors(editors );
        // The column titles double as the property names that JFace passes to the cell modifier.
        this.treeViewer.setColumnProperties(columnsTitle);
        // A cell modifier that is already set survives rebuilds, while the content provider is
        // replaced each time.
        if (this.treeViewer.getCellModifier() == null)
        {
            this.treeViewer.setCellModifier(new SsCellModifier(this));
        }
        this.treeViewer.setContentProvider(new SsContentProvider());
    }

    /**
     * Disposes every current tree column. Setting the slots to null only clears the local array
     * copy.
     */
    private void clearTreeViewerColumn() {
        TreeColumn[] columns = this.theTree.getColumns();
        for (int i = 0; i < columns.length; i++) {
            columns[i].dispose();
            columns[i] = null;
        }
    }

    public SsColumn[] getColumns() {
        return this.columns;
    }

    public int size() {
        return this.lstEntry.size();
    }

    /**
     * Recursively points each entry at this viewer and each of its cells at its entry.
     * setPropertyInput does this only when undo support is on.
     */
    private void updateParentViewer(SsEntry entry) {
        entry.parentViewer = this;
        for (SsCell cell : entry.getCells()) {
            cell.parent = entry;
        }
        for (SsEntry childEntry : entry.getChildren()) {
            updateParentViewer(childEntry);
        }
    }

    /**
     * The order of steps matters. Hex sub-entries are updated first, then parent links, then the
     * columns derived from the cells, then change marks are cleared. The new-content test runs
     * before setInput because it reads the tree's current first item. After the input is set come
     * viewer references, expansion, optional width fitting, a new editor process and the undo
     * reset.
     */
    public void setPropertyInput(ArrayList<SsEntry> input) {
        this.lstEntry = input;
        SsEntry[] entryArray = Util.listToArray(lstEntry);

        if (lstEntry != null) {
            for (SsEntry entry : this.lstEntry) {
                SsCellModifier.updateHexSubEntry(entry);
            }
            if (enableUndo) {
                for (SsEntry entry : lstEntry) {
                    updateParentViewer(entry);
                }
            }
        }

        // entryArray is checked for null on its own, apart from lstEntry, because it comes from
        // Util.listToArray.
        if (entryArray != null) {
            ArrayList<SsColumn> lstColumn = new ArrayList<SsColumn>();
            walkEachEntryGetColumn(entryArray, lstColumn);

            SsColumn[] newColumns = Util.listToArray(lstColumn);
            // compare all columns that owned by TreeViewer and entries
            if (!Util.compareArray(newColumns, columns)) {
                setColumns(newColumns);
            }
        }

        if (lstEntry != null) {
            for (SsEntry entry : this.lstEntry) {
                resetEntryColor(entry);
            }
        }

        boolean newContentInput = isNewContentInput(lstEntry);

        this.treeViewer.setInput(lstEntry);
        setViewerReference(entryArray);
        shrinkSubEntry();
       
        if (newContentInput)
        {
            adjustFieldcolumnWidth();
        }

        // Each input gets a new editor process, so the saved widget listener has to be attached to
        // it again.
        this.treeEditorProcess = new SsTreeEditorProcess(this);
        this.treeEditorProcess.parseTree();
        if (wlistener != null)
            setWidgetListener(wlistener);
        treeViewer.refresh();

        // The first input creates the undo object and gives it the toolbar buttons. Later inputs,
        // including refreshInput, clear its history.
        if (enableUndo) {
            if (undo == null) {
                undo = new SsCellUndo(this);
                undo.setToolItem(tiUndo, tiRedo);
            } else {
                undo.clear();
            }
        }
        
        Ui.showStatus(null);
    }
    
    /**
     * First-row title from the previous input. It is used when the tree has no items to compare
     * against.
     */
    private String lastFirstEntryTitle = null;
    /**
     * Returns false for a null or empty list or a disposed tree, so clearing the input never
     * refits widths. It returns true for the first content shown in an empty tree. Otherwise it
     * returns the negation of Util.compareString on the trimmed new first title and the trimmed
     * text of the tree's first item in column 0, or the remembered title when the tree is empty.
     */
    private boolean isNewContentInput(ArrayList<SsEntry> entryList) {     
        if (entryList == null || entryList.isEmpty() || theTree.isDisposed() )
            return false;
        
        SsEntry firstEntry = entryList.get(0);
        String entryTitle = (firstEntry.getTemplate() != null && firstEntry.getTemplate().getTitle() != null) ?
                firstEntry.getTemplate().getTitle() :
                    "";
        
        TreeItem[] items = theTree.getItems();
        
        if ( (items == null || items.length == 0 )
                && Util.CString.IsNullOrEmpty(lastFirstEntryTitle) )
        {
            lastFirstEntryTitle = entryTitle;
            return true;
        }
        
        String itemTitle = (items != null && items.length > 0) ?
                items[0].getText(0) :
                    lastFirstEntryTitle;

        lastFirstEntryTitle = entryTitle;
        return ! Util.compareString(entryTitle.trim(), itemTitle.trim(), false, true);
    }

    /**
     * Fits the columns to their content. The "value column" is the tree column whose text equals
     * the last SsColumn title. If the measured widths add up to more than the client width, the
     * value column is capped at half the width and every other column at an equal share of the
     * rest. For example, with width 600 and measured widths 200, 150 and 500, the value column
     * becomes 300 and the share is 300/2+1 = 151, giving 151, 150 and 300.
     */
    public void adjustFieldcolumnWidth() {
        
        if (theTree == null || theTree.isDisposed() )
            return;
        
        String fieldTitle = (this.columns != null  && this.columns.length>0)? this.columns[this.columns.length-1].getTitle(): "";  //$NON-NLS-1$
        TreeColumn[] columns = this.theTree.getColumns();
        TreeColumn valueColumn = null;
        int valueColumnIndex = -1;
        if (columns == null || columns.length == 0) return;

        for(int index = 0; index <  columns.length; index++)
        {          
            TreeColumn treeColumn = columns[index];
            if(fieldTitle.equals(treeColumn.getText()))
            {
                valueColumn = treeColumn;
                valueColumnIndex = index;
                break;
            }
        }
        
        TreeItem[] topItems = theTree.getItems();
        if ( (valueColumn == null) || (topItems==null) || (topItems.length <= 0) )
            return;
        
        // Runs layout first so the tree's client area holds its real size before measuring.
        Composite initiatedComposite = UtilSwt.getNearestInitiatedComposite(theTree);
        if (initiatedComposite != null)
            initiatedComposite.layout(); //for get parent client area exactly        
        int totalWidth = theTree.getClientArea().width;
        
        // A width of 50 or less means layout has not finished yet, so the current widths are left
        // alone.
        if (totalWidth <= 50) // may cause no size because front layout not yet continue
            return;
        
        List<TreeItem> itemList= Delegates.forall(topItems).toArrayList();
        Delegates.Func1<TreeItem, List<TreeItem>> lambda= 
            item->Delegates.forall(item.getItems()).translate(dummyItem->dummyItem).toArrayList();
            
        // Flattens all items in pre-order, children included, so nested rows count when measuring.
        ArrayList<TreeItem> allItems = Util.preOrderFindAll(itemList,lambda);
        
        int occupation=0;
        
        Map<Integer,Integer> widthMemo = new TreeMap<>();
        for(int index = 0; index < columns.length; index++)
        {          
            int width =getColumnOccupiedWidth(index, allItems);
            occupation += width;            
            widthMemo.put(index, width);
        }
        
        boolean needCompression = (occupation > totalWidth);
        int otherColAvgWidth = 1;
        
        if (needCompression)
        {
            //cap the value column at half of the total width, the rest is shared by the other columns
            int valueColumnWidth = (widthMemo.containsKey(valueColumnIndex)) ? widthMemo.get(valueColumnIndex):1;
            valueColumnWidth = (totalWidth/2 < valueColumnWidth)? totalWidth/2 : valueColumnWidth;
            
            widthMemo.put(valueColumnIndex, valueColumnWidth);
            
            int remainedWidth = totalWidth - valueColumnWidth;
            // The share divides by the tree's column count minus one and adds 1. It falls back to
            // 1 when nothing is left or there is only one column.
            otherColAvgWidth = (remainedWidth > 0 && theTree.getColumnCount() > 1) ? (remainedWidth/(theTree.getColumnCount()-1)+1) : 1 ;
        }

        for(int index = 0; index < columns.length; index++)
        {          
            TreeColumn column  = theTree.getColumn(index);
            
            int width = (widthMemo.containsKey(index)) ? widthMemo.get(index):1;            
            if ( needCompression && index != valueColumnIndex && width > otherColAvgWidth)
            {
                width = otherColAvgWidth;
            }
            column.setWidth(width);
        }
    }

    /**
     * Measures the widest text in one column: the indent plus text width of each item, and the
     * header text plus 5 when headers are visible, then adds 10 of padding. For example, the
     * widest cell at indent 16 and text 80 against a header of 5+40 gives 96+10 = 106. An invalid
     * index or an empty item list returns 1 with no padding.
     */
    private int getColumnOccupiedWidth(int columnIndex, ArrayList<TreeItem> allItems) {
        
        int occupiedWidth = 1;
        
        if ((columnIndex < 0) || (columnIndex >= theTree.getColumnCount()) || (allItems == null) || allItems.isEmpty())
            return occupiedWidth;
        
        org.eclipse.swt.graphics.TextLayout layout = new org.eclipse.swt.graphics.TextLayout(allItems.get(0).getDisplay());
        layout.setFont(theTree.getFont());

        for(TreeItem item: allItems)
        {
            int shiftingOffset = SsStyledColumnLabelProvider.getIndentWidth(theTree,item, columnIndex);
            
            String label = item.getText(columnIndex);
            layout.setText(label);
            int currentTextWidth = layout.getBounds().width; 

            occupiedWidth = Math.max(shiftingOffset + currentTextWidth, occupiedWidth);
        }
        
        TreeColumn treeColumn =theTree.getColumn(columnIndex);
        if (treeColumn != null && theTree.getHeaderVisible())
        {
            int shiftingOffset = 5;
            
            String label = treeColumn.getText();
            layout.setText(label);
            int currentTextWidth = layout.getBounds().width;

            occupiedWidth = Math.max(shiftingOffset + currentTextWidth, occupiedWidth);
        }
        
        // The TextLayout holds native resources, so it is disposed once measuring is done.
        layout.dispose();
        
        occupiedWidth += 10;
        
        return occupiedWidth;
    }

    /**
     * Runs the whole setPropertyInput path again on the same list. This also clears the change
     * marks and the undo history.
     */
    public void refreshInput() {
        setPropertyInput(lstEntry);
    }

    public void resetColor() {
        refreshInput();
    }

    /**
     * Marks the entry red until the next setPropertyInput, whose resetEntryColor clears the mark.
     * The shared static fields record the entry's name and the two values.
     */
    public void indicateDataChange(SsEntry entry, String oldString,
            String newString) {
        entry.setForeground(COLOR_DATA_CHANGE);
        changeDescription = entry.getName();
        oldValue = oldString;
        newValue = newString;
    }

    /**
     * Recursively clears only the foreground that equals COLOR_DATA_CHANGE, leaving any other
     * colour an entry has.
     */
    private void resetEntryColor(SsEntry entry) {
        Color color = entry.getForeground();
        if (color != null && color.equals(COLOR_DATA_CHANGE))
            entry.setForeground(null);

        for (SsEntry childEntry : entry.getChildren()) {
            resetEntryColor(childEntry);
        }
    }

    /**
     * Walks the children arrays recursively so that every nested entry also refers back to this
     * viewer.
     */
    private void setViewerReference(SsEntry[] entries) {
        if (entries == null)
            return;

        for (SsEntry entry : entries) {
            entry.setParentViewer(this);
            setViewerReference(entry.getChildren());
        }
    }


    /** The top rows the viewer shows (getPropertyOutput is a new list of all rows). */
    ArrayList<SsEntry> getPropertyInput() {
        return lstEntry;
    }

    /**
     * Builds the list from each top-level entry's findAllChildrenByFilter(null) results, in order.
     * The dictionary keeps each node to one appearance, and a top-level entry already reached as
     * another entry's descendant is skipped entirely. A null input gives an empty list, never
     * null.
     */
    public ArrayList<SsEntry> getPropertyOutput() {
        ArrayList<SsEntry> ret = new ArrayList<SsEntry>();
        Dictionary<SsEntry, SsEntry> entries = new Dictionary<SsEntry, SsEntry>();
        if (lstEntry == null) {
            return ret;
        }


        for (SsEntry entry : lstEntry) {
            if (entries.ContainsKey(entry))
                continue;


            for (SsNode child : entry.findAllChildrenByFilter(null)) {
                if (child instanceof SsEntry) {
                    SsEntry childEntry = (SsEntry) child;
                    if (entries.ContainsKey(childEntry) == false) {

                        ret.add(childEntry);
                        entries.set(childEntry, childEntry);
                    }
                }
            }

            entries.set(entry, entry);
        }

        return ret;
    }
    
    /**
     * Looks only at top-level rows. It returns an empty string when there is no input, and null
     * when the index is past the end or the property is not a cell of that row. The index must not
     * be negative.
     */
    public String getCellValue(int index, String property) {
        String result = null;

        if (lstEntry == null)
            return ""; //$NON-NLS-1$

        if (index < lstEntry.size()) {
            SsEntry entry = lstEntry.get(index);
            int cellIndex = entry.getCellIndex(property);
            if (cellIndex >= 0)
                result = entry.getCellValue(cellIndex);
        }
        return result;
    }

    /**
     * A null old value stops the call before anything changes. After the cell is set,
     * triggerModifyEvent may reject the change and write the old value back.
     */
    public boolean setCellValue(int index, String property, String value) {
        boolean result = false;
        String oldString = getCellValue(index, property);
        if (oldString == null || lstEntry == null)
            return result;

        SsEntry entry = lstEntry.get(index);
        result = entry.setCellValue(property, value);
        if (result) {
            triggerModifyEvent(entry, property, oldString, value);
        }

        return result;
    }

    /**
     * Collects distinct columns depth-first in the order their cells first appear. Duplicates are
     * detected with List.contains.
     */
    private void walkEachEntryGetColumn(SsEntry[] input,
            ArrayList<SsColumn> lstColumn) {

        for (SsEntry entry : input) {
            for (SsCell cell : entry.getCells()) {
                SsColumn column = cell.getColumn();

                if (!lstColumn.contains(column)) {
                    lstColumn.add(column);
                }
            }

            if (entry.hasChildren()) {
                walkEachEntryGetColumn(entry.getChildren(), lstColumn);
            }
        }
    }

    public int indexOf(SsEntry entry) {
        if (lstEntry == null)
            return -1;
        return lstEntry.indexOf(entry);
    }

    public void setVisible(boolean visible) {
        this.theTree.setVisible(visible);
    }

    /**
     * After dispose, getCellValue returns an empty string and indexOf returns -1, because the
     * entry list is null.
     */
    public void dispose() {
        if (this.treeViewer.getTree() != null) {
            this.treeViewer.getTree().dispose();
        }
        if (this.lstEntry != null) {
            this.lstEntry.clear();
            this.lstEntry = null;
        }
        if (this.lstEvent != null) {
            this.lstEvent.clear();
            this.lstEvent = null;
        }
    }

    public String[] getColumnTitles() {
        return (String[]) this.treeViewer.getColumnProperties();
    }

    public void setMenuEntryName(String name) {
        this.menuEntryName = name;
    }

    public void setMenuCategoryName(String name) {
        this.menuCategoryName = name;
    }

    public String getMenuEntryName() {
        return this.menuEntryName;
    }

    public String getMenuCategoryName() {
        return this.menuCategoryName;
    }

    public void setMenuDeleteName(String name) {
        this.menuDeleteName = name;
    }

    public String getMenuDeleteName() {
        return this.menuDeleteName;
    }

    /**
     * A refresh can rebuild items, so expansion is applied again afterwards.
     */
    public void refreshProperty() {
        this.treeViewer.refresh();
        shrinkSubEntry();
    }

    /**
     * The entry last returned while something was selected. getSelectedEntry falls back to it when
     * the selection is empty, so it may be stale or null.
     */
    private SsEntry lastEntry = null;

    public SsEntry getSelectedEntry() {
        IStructuredSelection selection = (IStructuredSelection) this.treeViewer
                .getSelection();
        if (selection == null || selection.size() == 0) {
            Debug.showDebugInfo("No selected entry in tree!", true); //$NON-NLS-1$
            return lastEntry == null ? null : lastEntry;
        }
        lastEntry = (SsEntry) selection.getFirstElement();
        return lastEntry;
    }

    /**
     * Stores focus-in and focus-out listeners in the viewer event list, wrapped in TypedListener,
     * rather than on the tree. getViewerEvents hands this list out.
     */
    public void addCellFocusListener(FocusListener listener) {
        int[] eventTypes = new int[] { SWT.FocusIn, SWT.FocusOut };
        setListener(eventTypes, listener);
    }

    public void addCellKeyListener(KeyListener listener) {
        int[] eventTypes = new int[] { SWT.KeyUp, SWT.KeyDown };
        setListener(eventTypes, listener);
    }

    private void setListener(int[] eventTypes, SWTEventListener listener) {
        if (listener != null) {
            TypedListener typedListener = new TypedListener(listener);
            PropertyViewerEvent event = new PropertyViewerEvent(eventTypes,
                    typedListener);
            if (lstEvent.contains(event) == false)
                lstEvent.add(event);
        }
    }

    /**
     * Never returns null. It gives an empty array whenever Util.listToArray yields null.
     */
    protected PropertyViewerEvent[] getViewerEvents() {
        PropertyViewerEvent[] result = (PropertyViewerEvent[]) Util
                .listToArray(lstEvent);
        if (result == null) {
            result = new PropertyViewerEvent[0];
        }
        return result;
    }


    /**
     * Pairs a set of SWT event types with the untyped listener that should receive them.
     */
    public class PropertyViewerEvent {
        public int[] eventTypes;
        public Listener listener;

        public PropertyViewerEvent(int[] eventTypes, Listener listener) {
            this.eventTypes = eventTypes;
            this.listener = listener;
        }
    }

    protected ICellEditorListener getCellEditorListener() {
        return ceListener;
    }

    /**
     * This and the other single-listener setters below keep only one listener, so each call
     * replaces the previous one.
     */
    public void addContentChangedListener(SsInterface.SsIContentChangedListener listener) {
        this.sccListener = listener;
    }

    protected SsInterface.SsIContentChangedListener getContentChangedListener() {
        return sccListener;
    }

    public void addCompareListener(SsInterface.SsICompareListener listener) {
        this.cmpListener = listener;
    }

    protected SsInterface.SsICompareListener getCompareListener() {
        return cmpListener;
    }

    /**
     * An optional index inserts the listener at that position, for example 0 to run before all
     * others. Order matters because the first listener that returns false stops the chain. A
     * listener already in the list is ignored. An index larger than the list size makes
     * ArrayList.add throw.
     */
    public void addModifyListener(SsInterface.SsIModifyListener listener, Integer... index) {
        if (this.modifyListener.contains(listener) == false) {
            if (index.length > 0) {
                modifyListener.add(index[0], listener);
            } else {
                modifyListener.add(listener);
            }
        }
    }

    public ArrayList<SsInterface.SsIModifyListener> getModifyListeners() {
        return modifyListener;
    }

    /**
     * Both strings must be non-null. Equal strings return true at once, with no mark and no event.
     * Otherwise the value goes through the character check, the token check and each modify
     * listener in turn. On success the row is marked, the template value is updated and the global
     * event fires. On failure the old cell value is restored and the row is repainted.
     */
    public boolean triggerModifyEvent(SsEntry entry, String property,
            String oldString, String newString) {

        if (oldString.equals(newString))
            return true;

        boolean result = true;
        for (int i = 0; i < newString.length(); i++) {
            // Any character above 255 rejects the edit. For example, 'é' (233) passes but '€'
            // (8364) fails.
            if (newString.charAt(i) > 255) {
                Ui.notification(Message.PropertyViewer_non_ascii, Message.PropertyViewer_wrong_char);
                result = false;
                break;
            }
        }

        if ( result ) {
            // doSilentUpdate decides whether token consumer updates skip the confirmation dialog.
            String error = doTokenCheck(doSilentUpdate, entry, oldString, newString);
            if (error != null)
            {
                Ui.showTooltip(String.format(Message.PropertyViewer_Invalid_Op, error));
                result = false;
            }
        }

        if (result && modifyListener != null) {
            for (SsInterface.SsIModifyListener listener : modifyListener) {
                result = listener.modify(entry, property, oldString, newString);
                if (result == false) {
                    break;
                }
            }
        }

        if (result) {
            indicateDataChange(entry, oldString, newString);
            if ( entry.getTemplate() != null)
                entry.getTemplate().setValue(newString);
        }
        else
        {
            entry.setCellValue(property, oldString);
            treeViewer.update(entry, null);
        }

        if (result)
        {
            // Errors thrown by global event handlers are printed and swallowed, so the edit still
            // counts as successful.
            try {
                GlobalEvents.OnPropertyViewerValueModified.invoke(this, entry,
                        property, newString, oldString);
            } catch (Exception ee) {

                ee.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Acts only when a token manager exists for pluginId and the entry has a "TokenMode" string.
     * That string is read as mode and key separated by ':', and must contain at least one ':'. A
     * validity error is returned as-is. In "Provider" mode with a non-empty old value, a count is
     * first obtained by calling consumerUpdate with false. A second call with true follows only
     * when that count is non-zero and the update is silent or the user confirms.
     */
    protected String doTokenCheck(boolean silent, SsEntry entry, String oldString, String newString) {
        Token token = Token.getTokenManagerByPlugin(pluginId);
        if ( token != null)
        {
            if ( entry.getData("TokenMode") != null ) //$NON-NLS-1$
            {
                String tokenValue = (String) entry.getData("TokenMode"); //$NON-NLS-1$
                if ( tokenValue != null )
                {
                    newString.isEmpty();
                    String error = token.isValid(tokenValue, newString, silent,false);
                    if ( error != null )
                        return error;

                    String[] temp = tokenValue.split(":"); //$NON-NLS-1$
                    String tokenMode = temp[0];
                    String tokenKey = temp[1];
                    if ( tokenMode.equals("Provider"))
                    {
                        int total = token.consumerUpdate(tokenKey, oldString, newString,false);
                        if (! Util.CString.IsNullOrEmpty(oldString) )
                        {
                            boolean needUpdate = false;
                            if ( total == 0 )
                                needUpdate = true;
                            else {
                                if (silent)
                                    needUpdate = true;
                                else
                                    needUpdate = Ui.showQuestionWithToggle(Message.Token_upd_notice,
                                        Util.CString.Join("\n",
                                                Message.are_you_sure_to,
                                                String.format(Message.Token_associ,  total,
                                                Token.getReplacementText(tokenKey),
                                                oldString,
                                                newString)  ),
                                        "ConsumerUpdate"); //$NON-NLS-1$
                                if (needUpdate)
                                    token.consumerUpdate(tokenKey, oldString, newString,true);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * When true, token provider updates skip the confirmation question.
     */
    protected boolean doSilentUpdate = false;
    public void setSilentUpdate(boolean bSilent)
    {
        this.doSilentUpdate = bSilent;
    }
    
    /**
     * Template-based form: the key comes from the entry's keyword and no validity check is done. A
     * token manager must exist for pluginId. It has the same provider flow, where a non-zero count
     * and silence or confirmation trigger the second consumerUpdate call.
     */
    protected String doTokenCheck(boolean silent, CommonTemplateEntry entry,
            String oldString, String newString) {
        Token token = Token.getTokenManagerByPlugin(pluginId);
        String tokenKey = entry.getKeyword();
        if (entry.isProvider()) {
            int total = token.consumerUpdate(tokenKey, oldString, newString,
                    false);
            if (!Util.CString.IsNullOrEmpty(oldString)) {
                boolean needUpdate = false;
                if (total == 0)
                    needUpdate = true;
                else {
                    if (silent)
                        needUpdate = true;
                    else
                        needUpdate = Ui
                                .showQuestionWithToggle(
                                        Message.Token_upd_notice,
                                        Util.CString.Join(
                                                "\n", Message.are_you_sure_to, //$NON-NLS-1$
                                                String.format(
                                                        Message.Token_associ,
                                                        total,
                                                        Token.getReplacementText(tokenKey),
                                                        oldString, newString)),
                                        "ConsumerUpdate"); //$NON-NLS-1$
                    if (needUpdate)
                        token.consumerUpdate(tokenKey, oldString, newString,
                                true);
                }
            }
        }
        return null;
    }
    
    public void addDialogCellEditorListener(SsInterface.SsIDialogCellEditorListener listener) {
        this.sceDialogListener = listener;
    }

    protected SsInterface.SsIDialogCellEditorListener getDialogCellEditorListener() {
        return sceDialogListener;
    }

    public void addMenuListener(PropertyMenu.IPropertyMenuListener listener) {
        this.menuListener = listener;
    }

    protected PropertyMenu.IPropertyMenuListener getMenuListener() {
        return this.menuListener;
    }

    /**
     * Kept so that setPropertyInput can attach it to each new SsTreeEditorProcess.
     */
    private SsInterface.SsIWidgetListener wlistener;

    /**
     * Before the first input there is no editor process, so the listener is only stored until
     * then.
     */
    public void setWidgetListener(SsInterface.SsIWidgetListener listener) {
        this.wlistener = listener;
        if (treeEditorProcess != null)
            treeEditorProcess.addListener(listener);
    }

    public PropertyMenu getPropertyMenu() {
        return this.menu;
    }

    /**
     * If any row in the flattened list has a hex sub-entry, it calls expandToLevel(0) and stops at
     * the first such row. Otherwise every row is expanded.
     */
    private void shrinkSubEntry() {
        ArrayList<SsEntry> lstEntry = getPropertyOutput();
        if ( lstEntry != null )
        {
            for(SsEntry entry:lstEntry)
            {
                if (entry.hasHexSubEntry())
                {
                    this.treeViewer.expandToLevel(0);
                    return;
                }
            }
            this.treeViewer.expandAll();            
        } else {
            this.treeViewer.expandAll();
        }
        
    }

    /**
     * Passing false leaves any existing comparator in place. Until true is passed, SortListener
     * finds no comparator and header clicks do nothing. The comparator keeps the columns array
     * current at the time of the call.
     */
    public void sortColumn(boolean enable ) {
        if ( enable )
        {
            this.treeViewer.setComparator(new Comparator(columns));
        }
    }

    /**
     * One instance per tree column, holding that column's 0-based index from refreshColumns.
     */
    class SortListener extends SelectionAdapter
    {
        private PropertyViewer property_viewer;

        private final TreeViewer treeViewer;
        private final int column_index;

        public SortListener(final int column_index, final PropertyViewer thi)
        {
            this.column_index = column_index;
            this.treeViewer = thi.getTreeViewer();
            property_viewer = thi;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Tree tree = this.treeViewer.getTree();

            TreeColumn newColumn = (TreeColumn)e.widget;
            TreeColumn currentColumn = tree.getSortColumn();

            Comparator comparator = ( Comparator )this.treeViewer.getComparator();
            if(comparator==null)
            {
                return;
            }

            // Clicking the current sort column flips its direction. Clicking another column makes
            // it the sort column, starting at SWT.UP. For example, two clicks on the same header
            // give UP and then DOWN.
            int currentDir = tree.getSortDirection();
            int newDir = SWT.UP;
            if(newColumn==currentColumn)
                newDir = (currentDir==SWT.UP) ? SWT.DOWN : SWT.UP;
            else
                tree.setSortColumn(newColumn);

            comparator.setColumn(this.column_index,newDir,property_viewer.getCompareListener());
            tree.setSortDirection(newDir);
            this.treeViewer.refresh();
        }
    }

    /**
     * Compares two rows by the cell in the chosen column. It uses the compare listener when one is
     * set, and otherwise the String compareTo of the cell values, which must be non-null. Before
     * setColumn is called, the index is 0 and the direction 0.
     */
    class Comparator extends ViewerComparator
    {
        private SsColumn[] columns;

        private SsInterface.SsICompareListener cmpListener;

        private int column_index;
        private int dir;

        public Comparator(SsColumn[] columns)
        {
            this.columns = columns;
        }

        public void setColumn( int column_index, int dir, SsInterface.SsICompareListener cmpListener)
        {
            this.cmpListener = cmpListener;
            this.column_index = column_index;
            this.dir = dir;
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2)
        {
            SsEntry entry_1 = ( SsEntry )e1;
            SsEntry entry_2 = ( SsEntry )e2;
            int rc = 0;
            if(this.column_index<0)
                return rc;

            SsCell cell_1 = entry_1.getCell(this.column_index);
            SsCell cell_2 = entry_2.getCell(this.column_index);

            if(this.cmpListener!=null)
                rc = this.cmpListener.compare(columns,cell_1,cell_2);
            else rc = cell_1.getValue().compareTo(cell_2.getValue());

            // For SWT.UP the result is negated, so with compareTo that direction puts larger
            // values first.
            if(this.dir==SWT.UP)
                rc = -rc;

            return rc;
        }
    }
}
