/*
 * Builds image radio buttons that unselect each other within a named group. Groups live in a
 * dictionary stored as data on the parent Composite, so buttons with the same parent and group
 * name share one linked list of their composites. The three-argument newComposite appends the
 * composite to that list and keeps the list node on it. The node is removed on dispose, and
 * selecting index 1 sets every other ImageRadioButton in the list to index 0.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.Resource;
import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.BaseLinkedList;
import com.evvelio.base.sharp.BaseLinkedListNode;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class ImageRadioButton extends MultiStatusWidget<Boolean> {

	  static public class Constants
	  {
		  public static final String RadioButtonGroups = "RadioButton.Groups";
		  public static final String RadioButtonGroup = "RadioButton.Group";
		  public static final String RadioButtonGroupHandle = "RadioButton.Group.Handle";
	  }

    /**
     * Creates the per-parent group dictionary on first use; later calls on the same parent return
     * that same instance.
     */
    public static BaseDictionary<String, BaseLinkedList<Control>> getOrCreateRadioButtonGroups(Composite parent)
    {

    	BaseDictionary<String, BaseLinkedList<Control>> grp = null;
        grp = (BaseDictionary<String, BaseLinkedList<Control>>)parent.getData(Constants.RadioButtonGroups);
        if (grp == null)
        {
            grp = new BaseDictionary< String, BaseLinkedList<Control>>();
            parent.setData(Constants.RadioButtonGroups, grp);
        }
        return grp;
    }
    
    /**
     * Returns the list for a group name, adding an empty list to the dictionary the first time the
     * name is seen.
     */
    public static BaseLinkedList<Control> getOrCreateRadioButtonGroup(Composite parent,String grp)
    {
    	BaseDictionary<String, BaseLinkedList<Control>> grps = getOrCreateRadioButtonGroups(parent);
    	BaseLinkedList<Control> list = null;
    	if(grps.containsKey(grp))
    		list = grps.get(grp);
    	else
    	{
    		list = new BaseLinkedList<Control>();
    		grps.set(grp,list);
    	}
    		
    	return list;
    }
    /**
     * Uses the widget named by the event and falls back to the composite captured by the listener;
     * a composite with no stored node is left alone, otherwise its node is removed from the group
     * list.
     */
    private static void handleCompositeWidgetDisposed(Composite ret,DisposeEvent evt)
    {
    	Widget target = null;
    	if(evt.widget!=null)
    		target = evt.widget;
    	else
    	{
    		target = ret;
    	}
    	if(target==null)
    		return;
    	BaseLinkedListNode<Control> handle = (BaseLinkedListNode<Control>) target.getData(Constants.RadioButtonGroupHandle);
    	if(handle==null)
    		return;
    	handle.Remove();
    }
    
    public static Composite newComposite(Composite parent, int style,String group) {
        Composite ret = BaseCanvasWidget.newComposite(ImageRadioButton.class, parent, style);
		ret.setData(Constants.RadioButtonGroup, group);
		BaseLinkedList<Control> handleList = getOrCreateRadioButtonGroup(parent, group);
		
			// The node returned by AddLast is kept on the composite, so disposal removes exactly
			// this entry.
			ret.setData(Constants.RadioButtonGroupHandle, handleList.AddLast(ret));
			ret.addDisposeListener(evt -> handleCompositeWidgetDisposed(ret,evt));
			BaseCanvasWidgetComposite composite = (BaseCanvasWidgetComposite)ret;
			ImageRadioButton btn = (ImageRadioButton)composite.baseCanvasWidget;
			btn.group = handleList;
		return ret;
	}

    public static Composite newComposite(Composite parent, int style) {
		return BaseCanvasWidget.newComposite(ImageRadioButton.class, parent, style);
	}
	
	
	/**
	 * Only the three-argument newComposite assigns this list; while it is null, selecting this
	 * button does not unselect others.
	 */
	BaseLinkedList<Control> group;

	public ImageRadioButton(CanvasComposite parentComposite, int style) {
		super(parentComposite, style);

		addStatus(false, Resource.imageRadioUncheck16);
		addStatus(true, Resource.imageRadioCheck16);
	}

	public ImageRadioButton() {
		addStatus(false, Resource.imageRadioUncheck16);
		addStatus(true, Resource.imageRadioCheck16);

	}

	/**
	 * Example: with r1, r2 and r3 in one group, setSelection(1) on r2 calls setSelection(0) on r1
	 * and r3; those calls pass 0, so they do not cascade further.
	 */
	@Override
	public void setSelection(int selected) {
		super.setSelection(selected);

		// checking one radio button unchecks the others in its group
		if (selected == 1 && group != null) {
			for (Control ctrl : group) {
				if (ctrl instanceof BaseCanvasWidgetComposite) {
					BaseCanvasWidgetComposite composite = (BaseCanvasWidgetComposite) ctrl;
					if ((composite.baseCanvasWidget != null) && (this != composite.baseCanvasWidget))
						if (composite.baseCanvasWidget instanceof ImageRadioButton) {
							ImageRadioButton radio = (ImageRadioButton) composite.baseCanvasWidget;
							radio.setSelection(0);
						}
				}
			}
		}
	}

	/**
	 * Routes through the overridden int version so the other buttons in the group are updated too.
	 */
	@Override
	public void setSelection(Boolean selected) {
		if (!selected)
			setSelection(0);
		else
			setSelection(1);
	}

}
