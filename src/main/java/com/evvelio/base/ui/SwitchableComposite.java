/*
 * Keeps a stack of pages in a TabFolder and shows one at a time, with the tab strip either shown
 * on top or pushed out of view. Pages are built by caller-supplied factories that receive the
 * folder as parent, and each page is bound to a TabItem. A resize listener calls performResize,
 * which sizes the folder and every page from this composite's size. User tab changes are
 * re-published through selectionChanged with the new index.
 */
package com.evvelio.base.ui;

import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.EventDelegate.Event1;
import com.evvelio.base.events.EventDelegate.Handler1;
import com.evvelio.base.sharp.Delegates.Func2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class SwitchableComposite extends Composite {

  private TabFolder tab;
  /**
   * Lets the anonymous listener pass this outer instance as the event sender.
   */
  private SwitchableComposite me= this;
  boolean tabVisible= false;
  /**
   * Raised only from the folder's selection listener; SWT sends no selection event for
   * programmatic setSelection, so setSelection does not notify handlers.
   */
  public final Event1<Integer> selectionChanged= EventDelegate.<Integer>create(Integer.class); 
  
  /**
   * Disposes the page control before its item; an out-of-range index makes TabFolder.getItem
   * throw.
   */
  public void removeItem(int idx) {
    TabItem item= tab.getItem(idx);
    Control ctrl= item.getControl();
    if (ctrl!= null && !ctrl.isDisposed())
      ctrl.dispose();
    item.dispose();
  }
  public void addSelectionChangedHandler(Handler1<Integer> handler) {
    selectionChanged.addDelegate(handler);
  }
  public void removeSelectionChangedHandler(Handler1<Integer> handler) {
    selectionChanged.removeDelegate(handler);
  }
  public int getItemCount() {
    return tab.getItemCount();
  }
  public Composite getItem(int idx) {
    return (Composite)tab.getItem(idx).getControl();
  }
  public void setSelection(int selection) {
    tab.setSelection(selection);
  }

  public int getSelectionIndex() {
    return tab.getSelectionIndex();
  }
  
  public SwitchableComposite(Composite parent, int style)  {
    this(parent, style, false);
  }
  public SwitchableComposite(Composite parent, int style, boolean tabVisible) {
    super(parent, style);
    // Calls super because the override forwards to the tab field, which is still null here.
    super.setLayout(null);
    this.tabVisible= tabVisible;
    // hidden tabs go to the bottom so that they can be pushed out of view
    int tabstyle= SWT.BOTTOM;
    if (tabVisible) tabstyle= SWT.TOP;
    
    tab= new TabFolder(this, tabstyle);
    tab.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        selectionChanged.invoke(me,tab.getSelectionIndex()); 
      }
      
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        ;
      }
    });
    this.addListener(SWT.Resize, new Listener() {
      @Override
      public void handleEvent(Event event) {
        performResize();
      }
    });
  }
  
  protected void performResize() {
    Point size= this.getSize();
    // With no items nothing is sized; the first item's height stands for the tab strip height.
    if (tab.getItemCount()> 0) {
      TabItem item= tab.getItem(0);
      if (!tabVisible) {
        // The folder is made taller than this composite by the strip height plus 7, so a bottom
        // strip falls outside the clipped area, e.g. size 200x100 and item height 20 give a
        // 200x127 folder.
        tab.setSize(size.x,size.y+item.getBounds().height+7);
      }
      else {
        tab.setSize(size);
      }
      int cnt=tab.getItemCount();
      for(int i=0;i<cnt;i++) {
        TabItem tabItem= tab.getItem(i);
        Control ctrl= tabItem.getControl(); 
        // Pages are 10 pixels shorter than this composite, e.g. a height of 100 gives 90-pixel
        // pages.
        Point newSize= new Point(size.x,size.y-10);
        ctrl.setSize(newSize);
      }
    }
  }
  
  public Composite getComposite() {
    return tab;
  }
  
  public <T extends Control> T addComposite(Func2<Composite,Integer,T> provider) {
    // The provider must create the control with the folder as parent, since TabItem.setControl
    // only accepts children of the folder.
    T ret= provider.Invoke(tab, SWT.NONE);
    TabItem item= new TabItem(tab, SWT.NONE);
    // The new item is already counted here, so the first page added is labelled 1.
    item.setText(Integer.toString(getItemCount()));
    item.setControl(ret);
    performResize();
    return ret;
  }
  
  /**
   * Out-of-range indexes are ignored here, unlike the other index-taking methods.
   */
  public void setTabText(int idx,String txt) {
    if (idx>= tab.getItemCount())
      return;
    if (idx< 0)
      return;
    TabItem item= tab.getItem(idx);
    item.setText(txt);
  }
  
  /**
   * Replaces an existing page: the old control is disposed and the item is relabelled with its
   * index.
   */
  public <T extends Control> T setComposite(int idx, Func2<Composite,Integer,T> provider) {
    TabItem item= tab.getItem(idx);
    Control ctrl= item.getControl();
    if (ctrl!= null && !ctrl.isDisposed())
      ctrl.dispose();
    T ret= provider.Invoke(tab, SWT.NONE);
    item.setText(Integer.toString(idx));
    item.setControl(ret);
    performResize();
    return ret;
  }
  
  @Override
  public void setLayout(Layout layout) {
    tab.setLayout(layout);
  }
  @Override
  public void setLayoutDeferred(boolean defer)  {
    tab.setLayoutDeferred(defer);
  }
  
}
