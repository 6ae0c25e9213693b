/*
 * Holds a tree of named entities in which each container keeps its children in three dictionaries
 * and one insertion-ordered list. MkDir splits a backslash path and walks it through AddDir, which
 * creates each missing container, or reuses one already held, and registers it in every
 * collection. The Property getters read from these dictionaries, and the overridden counts sum
 * entries across nested containers. dispose releases each collection and property before handing
 * off to the base class.
 */
package com.evvelio.base.graphics.engine.controls;

import com.evvelio.base.Util;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.IOverride;
import com.evvelio.base.sharp.LinkedList;
import com.evvelio.base.sharp.OverrideInitializer;
import com.evvelio.base.sharp.Property;

import java.util.Vector;

@SuppressWarnings("unchecked")
public class EntityContainer<T> extends BaseEntity<T> {
	public EventDelegate OnItemRemoved = new EventDelegate();

	public BaseDictionary<String, BaseEntity<T>> VisibleDirDic = new BaseDictionary<>();
	public BaseDictionary<String, BaseEntity<T>> VisibleEntriesDic = new BaseDictionary<>();
	public BaseDictionary<String, BaseEntity<T>> EntriesDic = new BaseDictionary<>();

	/**
	 * Each collection is disposed and then nulled, and the base dispose runs last; the isDisposed
	 * guard makes a repeated call return at once.
	 */
	public void dispose() {
		if (isDisposed())
			return;
		
		if (VisibleDirDic != null) {
			VisibleDirDic.dispose();
			VisibleDirDic = null;
		}
		
		if (VisibleEntriesDic != null) {
			VisibleEntriesDic.dispose();
			VisibleEntriesDic = null;
		}
		
		if (EntriesDic != null) {
			EntriesDic.dispose();
			EntriesDic = null;
		}
		
		if (RedirectLink != null) {
			RedirectLink.dispose();
			RedirectLink = null;
		}
		
		if (IsLinkDirectory != null) {
			IsLinkDirectory.dispose();
			IsLinkDirectory = null;
		}
		
		if (Entries != null) {
			Entries.dispose();
			Entries = null;
		}
		
		if (VisibleEntries != null) {
			VisibleEntries.dispose();
			VisibleEntries = null;
		}
		
		if (VisibleDirectorys != null) {
			VisibleDirectorys.dispose();
			VisibleDirectorys = null;
		}
		
		if (EntryNames != null) {
			EntryNames.dispose();
			EntryNames = null;
		}
		
		if (VisibleDirectoryNames != null) {
			VisibleDirectoryNames.dispose();
			VisibleDirectoryNames = null;
		}
		
		if (VisibleEntryNames != null) {
			VisibleEntryNames.dispose();
			VisibleEntryNames = null;
		}
		
		if (VisibleCount != null) {
			VisibleCount.dispose();
			VisibleCount = null;
		}
		
		if (VisibleCount != null) {
			VisibleCount.dispose();
			VisibleCount = null;
		}
		
		if (SequenceEntries != null) {
			SequenceEntries.dispose();
			SequenceEntries = null;
		}
		
		
		super.dispose();
	}

	/**
	 * Compares the parents of the two image layer handles by reference, not with equals.
	 */
	public static <T> boolean isSameViewGroupParent(EntityContainer<T> left, EntityContainer<T> right) {
		if (left.getImageLayerHandle().getParent() == right.getImageLayerHandle().getParent())
			return true;
		return false;
	}

	private boolean _IsLinkDirectory = false;
	public EntityContainer<T> RedirectLink = null;

	public Property<Boolean> IsLinkDirectory = new Property<Boolean>() {
		public Boolean get() {
			return _IsLinkDirectory;
		}
	};

	/**
	 * Sets the flag and stores the target container; no shown code sets the flag back to false, so
	 * a later call only replaces the link.
	 */
	public void SetRedirectionDirectory(EntityContainer<T> vdir) {
		_IsLinkDirectory = true;
		RedirectLink = vdir;
	}

	/**
	 * Each call builds a new Vector from the dictionary values, so adding to or removing from the
	 * result leaves the dictionary unchanged.
	 */
	public Property<Vector<BaseEntity<T>>> Entries = new Property<Vector<BaseEntity<T>>>() {
		@Override
		public Vector<BaseEntity<T>> get() {
			return new Vector<>(EntriesDic.Values());
		}
	};
	public Property<Vector<BaseEntity<T>>> VisibleEntries = new Property<Vector<BaseEntity<T>>>() {
		@Override
		public Vector<BaseEntity<T>> get() {
			return new Vector<>(VisibleEntriesDic.Values());
		}
	};
	public Property<Vector<BaseEntity<T>>> VisibleDirectorys = new Property<Vector<BaseEntity<T>>>() {
		@Override
		public Vector<BaseEntity<T>> get() {
			return new Vector<>(VisibleDirDic.Values());
		}
	};

	public Property<Vector<String>> EntryNames = new Property<Vector<String>>() {
		public Vector<String> get() {
			return EntriesDic.Keys();
		};
	};
	
	public Property<Vector<String>> VisibleDirectoryNames = new Property<Vector<String>>() {
		public Vector<String> get() {
			return VisibleDirDic.Keys();
		};
	};
	
	public Property<Vector<String>> VisibleEntryNames = new Property<Vector<String>>() {
		public Vector<String> get() {
			return EntriesDic.Keys();
		};
	};
	
	public void Clear() {
		VisibleEntriesDic.Clear();
		EntriesDic.Clear();
		VisibleDirDic.Clear();
	}

	public Property<Integer> VisibleCount = new Property<Integer>() {
		@Override
		public Integer get() {
			return VisibleEntriesDic.Count.get();
		}
	};

	/**
	 * Assigns Count and TotalCount so that they read from this container's dictionaries.
	 */
	private OverrideInitializer overrideInitializer = new OverrideInitializer(new IOverride() {
		public void override() {
			Count = new Property<Integer>() {
				@Override
				public Integer get() {
					return EntriesDic.Count.get();
				}
			};

			// Sums recursively: if this container holds two plain entries and one directory that
			// holds three plain entries, Count is 3 and the directory adds 3, giving 6.
			TotalCount = new Property<Integer>() {
				@Override
				public Integer get() {
					int sum = Count.get();
					for (BaseEntity<T> e : Entries.get()) {
						if (e.IsDirectory()) // a plain entry is counted once, in Count
							sum += e.TotalCount.get();
					}
					return sum;
				}
			};
		}
	});

	/**
	 * A new name is registered in all three dictionaries and appended to SequenceEntries; the list
	 * node returned is kept as the child's image layer handle, which is what isSameViewGroupParent
	 * compares. An existing name is not added again, and the entry already stored is cast and
	 * returned.
	 */
	private EntityContainer<T> AddDir(String name) {
		EntityContainer<T> dir = null;
		if (!EntriesDic.ContainsKey(name)) {
			dir = new EntityContainer<T>(name);
			dir.Parent.set(this);
			EntriesDic.Add(name, dir);
			VisibleEntriesDic.Add(name, dir);
			VisibleDirDic.Add(name, dir);
			dir.setImageLayerHandle(SequenceEntries.AddLast(dir));
		} else
			dir = (EntityContainer<T>) EntriesDic.get(name);
		return dir;
	}

	// ordered entries
	public LinkedList<BaseEntity<T>> SequenceEntries = new LinkedList<>();

	/**
	 * For "a\\b", a is created or found under this container, b under a, and b is returned. Blank
	 * segments, from leading, trailing or doubled backslashes, are skipped. A path without a
	 * backslash is passed to AddDir as one name, just as it is given.
	 */
	public EntityContainer<T> MkDir(String rawpath) {
		EntityContainer<T> curDir = this;
		if (rawpath.indexOf('\\') > -1) {
			// The Java literal is the regex \\, which matches one backslash.
			String[] entries = rawpath.split("\\\\");
			for (int i = 0; i < entries.length; i++) {
				EntityContainer<T> dir;
				if (Util.CString.IsNullOrWhiteSpace(entries[i]))
					continue;
				dir = curDir.AddDir(entries[i]);
				curDir = dir;
			}
		} else {
			EntityContainer<T> dir;
			dir = curDir.AddDir(rawpath);
			curDir = dir;
		}
		return curDir;
	}

	public EntityContainer(String Name) {
		super(Name, null);
	}

}
