/*
 * Wraps an SsNode so tree code can be written against predicates. The static factories build Func1
 * filters that test a wrapper's tag name, a string property or its "template" entry, and AND, OR
 * and NOT combine them. getDataNodes, getChildren and visit walk the node's data array or child
 * tree, wrap each node they reach in a new SsNodeEx and pass it through an optional filter. The
 * sibling and parent getter fields also hand out new wrappers, and these still compare equal
 * because equals and hashCode defer to the wrapped node.
 */
package com.evvelio.base;

import com.evvelio.base.sharp.Delegates.Action1;
import com.evvelio.base.sharp.Delegates.Func1;
import com.evvelio.base.sharp.IGetter;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class SsNodeEx {
	public SsNode getNode() {
		return rootNode;
	}

	protected void setNode(SsNode ssNode) {
		this.rootNode = ssNode;
	}

	public static Func1<SsNodeEx, Boolean> TagNameFilter(String ssNodeName) {
		return x->{
			return SsNode.isSsNodeNameEquals(x.getNode(),ssNodeName);

		};
	}
	public static Func1<SsNodeEx, Boolean> PropertyEqualFilter(String propName, String value) {
		return x->{
			String realValue=x.getDataStringAuto(propName);
			return realValue.equals(value);

		};
	}

	/**
	 * Accepts a node whose "template" data entry has a help text or a title equal to templateHelp;
	 * a node with no such entry never matches.
	 */
	public static Func1<SsNodeEx, Boolean> TemplateHelpEqualFilter(String templateHelp) {
		return x->{
			CommonTemplateEntry template=x.getData("template") ;
			if(template==null) {
				return false;
			}
			
			String templHelp=template.getHelp();
			String templTitle=template.getTitle();
			return (templHelp.equals(templateHelp) || templTitle.equals(templateHelp));

		};
	}
	

	/**
	 * Short-circuits: filter2 runs only when filter1 returns false, while in AND below it runs
	 * only when filter1 returns true.
	 */
	public static Func1<SsNodeEx, Boolean> OR(Func1<SsNodeEx, Boolean> filter1, Func1<SsNodeEx, Boolean> filter2) {
		return x->{
			return filter1.Invoke(x) || filter2.Invoke(x);
		};
	}

	public static Func1<SsNodeEx, Boolean> AND(Func1<SsNodeEx, Boolean> filter1, Func1<SsNodeEx, Boolean> filter2) {
		return x->{
			return filter1.Invoke(x) && filter2.Invoke(x);
		};
	}

	public static Func1<SsNodeEx, Boolean> NOT(Func1<SsNodeEx, Boolean> filter) {
		return x->{
			return !filter.Invoke(x);
		};
	}

	public boolean doesDataContainsKey(String key) {
		return rootNode.doesDataContainsKey(key);
	}

	public boolean doesDataContains(String value) {
		return rootNode.doesDataContains(value);
	}

	public ArrayList<SsNodeEx> getDataNodes() {
		return getDataNodes(null);
	}

	/**
	 * Wraps the elements of the node's data array in order and keeps those the filter accepts, or
	 * all of them when the filter is null. The data is cast to an SsNode array. Null, non-array or
	 * empty data gives a new empty list, never null.
	 */
	public ArrayList<SsNodeEx> getDataNodes(Func1<SsNodeEx, Boolean> filter) {
		Object data = rootNode.getData();
		if (data != null) {
			int len = 0;
			if (data.getClass().isArray()) {
				if ((len = Array.getLength(data)) > 0) {
					SsNode[] nodes = (SsNode[]) data;
					ArrayList<SsNodeEx> ret = new ArrayList<SsNodeEx>();
					for (int i = 0; i < len; i++) {
						SsNodeEx newNode = new SsNodeEx(nodes[i]);
						if (filter != null) {
							if (filter.Invoke(newNode)) {
								ret.add(newNode);
							}
						} else {
							ret.add(newNode);
						}
					}
					return ret;
				}
			}
		}
		return new ArrayList<>();
	}

	public String getDataStringAuto(String propName) {
		return rootNode.getDataStringAuto(propName);
	}

	public IGetter<String> Tag = new IGetter<String>() {
		@Override
		public String get() {
			return rootNode.getName();
		}
	};

	public IGetter<SsNodeEx> nextSibling = new IGetter<SsNodeEx>() {
		@Override
		public SsNodeEx get() {
			SsNode ret = rootNode.getNextSibling();
			if (ret == null) {
				return null;
			}
			return new SsNodeEx(ret);
		}
	};

	public IGetter<SsNodeEx> previousSibling = new IGetter<SsNodeEx>() {
		@Override
		public SsNodeEx get() {
			SsNode ret = rootNode.getPreviousSibling();
			if (ret == null) {
				return null;
			}
			return new SsNodeEx(ret);
		}
	};

	public IGetter<SsNodeEx> parent = new IGetter<SsNodeEx>() {
		@Override
		public SsNodeEx get() {
			SsNode ret = rootNode.getParent();
			if (ret == null) {
				return null;
			}
			return new SsNodeEx(ret);
		}
	};

	public SsNodeEx(SsNode node) {
		this.rootNode = node;
	}

	SsNode rootNode;

	/**
	 * Adds superNode's direct children to container (those the filter accepts, or all of them for
	 * a null filter), then with includeNexted recurses into every child, matching or not. If the
	 * root has children A and B, A has A1, A1 has A2 and B has B1, the order is A, B, A1, A2, B1.
	 */
	private void getChildrenMenuNodeHelper(SsNode superNode, ArrayList<SsNodeEx> container,
			Func1<SsNodeEx, Boolean> filter, boolean includeNexted) {
		ArrayList<SsNodeEx> local = new ArrayList<>();
		if (superNode == null) {
			return;
		}
		SsNode[] children = superNode.getChildren();
		if (children == null) {
			return;
		}
		for (SsNode node : children) {
			SsNodeEx wrapper = new SsNodeEx(node);
			if (filter != null) {
				if (filter.Invoke(wrapper)) {
					container.add(wrapper);
				}
			} else {
				container.add(wrapper);
			}
			if (includeNexted) {
				local.add(wrapper);
			}
		}
		if (includeNexted) {
			for (SsNodeEx node : local) {
				getChildrenMenuNodeHelper(node.rootNode, container, filter, includeNexted);
			}
		}
	}

	public void visit(Action1<SsNodeEx> action) {
		visit(action, true);
	}

	/**
	 * Runs action on every descendant, or only on the direct children when includeNexted is false,
	 * in getChildren order; the filter always returns true and the collected list is discarded.
	 */
	public void visit(Action1<SsNodeEx> action, boolean includeNexted) {
		getChildren(x -> {
			action.Invoke(x);
			return true;
		}, includeNexted);
	}

	public ArrayList<SsNodeEx> getChildren(Func1<SsNodeEx, Boolean> filter) {
		return getChildren(filter, true);
	}

	public ArrayList<SsNodeEx> getChildren(Func1<SsNodeEx, Boolean> filter, boolean includeNexted) {
		ArrayList<SsNodeEx> ret = new ArrayList<>();
		getChildrenMenuNodeHelper(this.rootNode, ret, filter, includeNexted);
		return ret;
	}

	public static ArrayList<SsNodeEx> filter(ArrayList<SsNodeEx> list, Func1<SsNodeEx, Boolean> filter) {
		ArrayList<SsNodeEx> ret = new ArrayList<>();
		for (SsNodeEx x : list) {
			if (filter == null) {
				ret.add(x);
				continue;
			}
			if (filter.Invoke(x)) {
				ret.add(x);
			}
		}
		return ret;
	}

	/**
	 * Two wrappers are equal when their nodes are equal, which matches hashCode below, so wrappers
	 * created separately still match in lists and hash sets.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof SsNodeEx) {
			SsNodeEx that = (SsNodeEx) object;
			return this.rootNode.equals(that.rootNode);
		}
		return super.equals(object);
	}

	public String toString() {
		return this.rootNode.toString();
	}

	@Override
	public int hashCode() {
		return this.rootNode.hashCode();
	}

	/**
	 * The cast is unchecked, so the caller's T is only checked where the result is used; a missing
	 * key yields null.
	 */
	public <T> T getData(String key) {
		Object ret = rootNode.getData(key);
		if (ret != null) {
			return (T) ret;
		}
		return null;
	}
}
