/*
 * A named node in a tree of entities that holds a bound object, free-form attributes and a parent,
 * and builds display and full paths by walking up through container ancestors. An entity may also
 * sit in one node of an ordered list, and it watches that list so the node reference is dropped
 * when the list is cleared.
 */
package com.evvelio.base.graphics.engine.controls;

import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.LinkedListNode;
import com.evvelio.base.sharp.Property;

@SuppressWarnings("unchecked")
public class BaseEntity<T> {

	/**
	 * Shared counter; each new entity takes the current value and then increments it, so the first
	 * entity gets 0.
	 */
	public static long seriesId = 0l;
	public long Id = seriesId++;
	
	public LinkedListNode<BaseEntity<T>> imageLayerHandle = null;

	public LinkedListNode<BaseEntity<T>> getImageLayerHandle() {
		return imageLayerHandle;
	}

	/**
	 * Removes the handler before adding it, so repeated calls on the same list do not register it
	 * twice; passing null only stores null.
	 */
	public void setImageLayerHandle(LinkedListNode<BaseEntity<T>> imageLayerHandle) {
		this.imageLayerHandle = imageLayerHandle;
		if(imageLayerHandle!=null && imageLayerHandle.getParent()!=null) {
			imageLayerHandle.getParent().onCleared().removeDelegate(nodeClearedHandler);
			imageLayerHandle.getParent().onCleared().addDelegate(nodeClearedHandler,true);
		}
	}

	/**
	 * Runs when the owning list is cleared: it unlinks the node and forgets it.
	 */
	public INotification<INotificationEventArgs> nodeClearedHandler = (s, e) -> {
		if (imageLayerHandle != null) {
			imageLayerHandle.Remove();
			imageLayerHandle=null;
		}
	};

	public void removeImageLayerHandle() {
		LinkedListNode<BaseEntity<T>> parentSequenceIndex = getImageLayerHandle();
		if (parentSequenceIndex != null) {
			parentSequenceIndex.Remove();
			setImageLayerHandle(null);
		}
	}

	public BaseEntity(String Name, T obj) {
		this.Name = Name;
		BindObject = obj;
	}
	

	boolean disposed = false;
	public boolean isDisposed() {
		return disposed;
	}
	/**
	 * Disposes each property holder and the attributes dictionary and sets them to null, so the
	 * entity must not be read afterwards; toString, for one, would fail on the null FullPath.
	 */
	public void dispose() {
		if(disposed)
			return ;
		
		if (Parent != null) {
			Parent.dispose();
			Parent = null;
		}
		
		if (attributes != null) {
			attributes.dispose();
			attributes = null;
		}

		if (ShowName != null) {
			ShowName.dispose();
			ShowName = null;
		}

		if (IsAlwaysShow != null) {
			IsAlwaysShow.dispose();
			IsAlwaysShow = null;
		}

		if (Tag != null) {
			Tag.dispose();
			Tag = null;
		}

		if (ParentDir != null) {
			ParentDir.dispose();
			ParentDir = null;
		}

		if (Count != null) {
			Count.dispose();
			Count = null;
		}

		if (FullShowPath != null) {
			FullShowPath.dispose();
			FullShowPath = null;
		}

		if (FullPath != null) {
			FullPath.dispose();
			FullPath = null;
		}

		if (TotalCount != null) {
			TotalCount.dispose();
			TotalCount = null;
		}
	}
	
	BaseDictionary<String, Object> attributes = new BaseDictionary<String, Object>();

	public <T> void setAttribute(String key, T obj) {
		attributes.set(key, (Object) obj);
	}

	/**
	 * A missing key gives null; a stored value of another type fails with ClassCastException where
	 * the caller assigns it, not here.
	 */
	public <T> T getAttribute(String key) {
		if (attributes.ContainsKey(key))
			return (T) attributes.get(key);
		return null;
	}

	public boolean hasAttribute(String key) {
		return attributes.ContainsKey(key);
	}

	public Property<BaseEntity<T>> Parent = new Property<BaseEntity<T>>();

	public String Name;

	protected String RenderedName;

	/**
	 * Falls back to Name until a rendered name is set; setting null restores the fallback.
	 */
	public Property<String> ShowName = new Property<String>() {

		@Override
		public String get() {
			if (RenderedName == null)
				return Name;
			return RenderedName;
		}

		@Override
		public void set(String value) {
			RenderedName = value;
		}
	};

	public Property<Boolean> IsAlwaysShow = new Property<Boolean>();

	public boolean isHidden;

	T BindObject;
	
	

	public Property<T> Tag = new Property<T>() {
		@Override
		public T get() {
			return BindObject;
		}

		@Override
		public void set(T value) {
			BindObject = value;
		}
	};

	@SuppressWarnings("unchecked")
	public EntityContainer<T> AsVirtualDir() {
		if (IsDirectory())
			return (EntityContainer<T>) this;
		return null;
	}

	public boolean IsDirectory() {
		return this instanceof EntityContainer;
	}

	public String toString() {
		return FullPath.get();
	}

	public Property<EntityContainer<T>> ParentDir = new Property<EntityContainer<T>>() {

		@Override
		public EntityContainer<T> get() {
			return (EntityContainer<T>) Parent.get();
		}

	};

	public Property<Integer> Count = new Property<Integer>() {

		@Override
		public Integer get() {
			if (isHidden)
				return 0;
			return 1;
		}
	};

	/**
	 * Prepends each container ancestor's shown name with a backslash and stops at a non-container;
	 * the root's name is included, so an entry a in docs under root r gives r\docs\a.
	 */
	public Property<String> FullShowPath = new Property<String>() {

		@Override
		public String get() {
			String ret = ShowName.get();
			BaseEntity<?> parent = Parent.get();
			while (parent != null) {
				if (!(parent instanceof EntityContainer) || parent.Parent == null)
					break;
				ret = parent.ShowName.get() + "\\" + ret;
				parent = parent.Parent.get();
			}
			return ret;
		}

	};

	/**
	 * Same walk as FullShowPath, but over raw names.
	 */
	public Property<String> FullPath = new Property<String>() {

		@Override
		public String get() {
			String ret = Name;
			BaseEntity<T> parent = Parent.get();
			while (parent != null) {
				if (!(parent instanceof EntityContainer) || parent.Parent == null)
					break;
				ret = parent.Name + "\\" + ret;
				parent = parent.Parent.get();
			}
			return ret;
		}

	};

	public Property<Integer> TotalCount = new Property<Integer>() {

		@Override
		public Integer get() {
			return 1;
		}
	};

}
