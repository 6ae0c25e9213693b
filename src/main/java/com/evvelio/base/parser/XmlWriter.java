/*
 * Records edits made to an in-memory SsNode tree read from an XML file and writes them back by
 * splicing text into the original file content, so that untouched parts keep their layout. Callers
 * edit through modifyProperty, addProperty, removeProperty, addNode, removeNode and commentNode;
 * each changes the node at once and files a request in one of three maps keyed by node.
 * exportUpdate turns those maps into offset-based CommonRequest edits via getRequests and applies
 * them to the text held since construction. getDataChangeRoot instead lists each edit as a change
 * node: getDataChangeText gives its diff text, and deprecate can withdraw it. The static diff,
 * compareNodeProperty and compareChildNode compare an old tree with a new one and drive these edit
 * calls, using the childNewToOld and dataNode links set by childNodeMap and putDataNode.
 */
package com.evvelio.base.parser;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.Debug;
import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.shortcut.DataChangeModel;
import com.evvelio.base.shortcut.IDataChangeModel;

import de.pdark.decentxml.Token;
import de.pdark.decentxml.validation.CharValidator;

import java.util.Vector;

public class XmlWriter implements IDataChangeModel
{
	/**
	 * Each key is stored as both key and value, so the dictionary works as a set;
	 * isIgnoredAttributeKey only tests membership.
	 */
	protected static final BaseDictionary<String, String> IGNORE_KEYS = new BaseDictionary<String, String>();
	static {
		IGNORE_KEYS.set("lotus_key", "lotus_key");
		IGNORE_KEYS.set("cfgName", "cfgName");
	}
	public static boolean isIgnoredAttributeKey(String attrKey) {
		return IGNORE_KEYS.ContainsKey(attrKey);
	}

	/**
	 * One pending attribute edit for a node. value is null for removals, and only the latest
	 * request per attribute name is kept in propertyRequests.
	 */
	public class PropertyUpdateRequest
	{
		public int type;// 0 for modify, 1 for add, 2 for remove,
		public String name;
		public String value;
		public SsNode parent;

		public PropertyUpdateRequest(int type, final SsNode parent, final String name, final String value)
		{
			this.type = type;
			this.parent = parent;
			this.name = name;
			this.value = value;
		}
	}
	/**
	 * One pending child edit under parent; the child itself is the key in the inner map, so
	 * repeated calls for one child keep one request.
	 */
	public class NodeUpdateRequest
	{
		public int type;// 0 for add, 1 for remove
		public SsNode parent;
		public SsNode child;

		public NodeUpdateRequest(int type, final SsNode parent, final SsNode child)
		{
			this.type = type;
			this.parent = parent;
			this.child = child;
		}
	}

	/**
	 * Pending comment toggle; isComment true means the node is to be written between comment
	 * markers.
	 */
	public class CommentUpdateRequest
	{
		public SsNode node;
		boolean isComment;

		public CommentUpdateRequest(SsNode node, boolean isComment)
		{
			this.node = node;
			this.isComment = isComment;
		}
	}

	/**
	 * One text edit on the original text. When endOffset is zero or more, the span from
	 * startOffset to endOffset is replaced by content; when it is negative, content is inserted at
	 * startOffset.
	 */
	public class CommonRequest
	{
		public String content;
		public int startOffset;
		public int endOffset;

		public CommonRequest(int startOffset, int endOffset, final String content)
		{
			this.startOffset = startOffset;
			this.endOffset = endOffset;
			this.content = content;
		}
	}

	SsNode root;
	/**
	 * Original file text; every offset held by nodes and attribute tokens refers to it, and
	 * exportUpdate does not change it.
	 */
	String text;
	String path;
	/**
	 * Temporary copy of the original text, used as the left side of every diff in
	 * getDataChangeText.
	 */
	String copyPath;
	private CharValidator charValidator = new CharValidator();
	/**
	 * Per node, then per attribute name; a later call on the same name replaces the earlier
	 * request, so add followed by modify leaves one type-0 request.
	 */
	BaseDictionary<SsNode, BaseDictionary<String, PropertyUpdateRequest>> propertyRequests = new BaseDictionary<SsNode, BaseDictionary<String, PropertyUpdateRequest>>();
	/**
	 * Per parent, then per child; a child filed here as an add is written whole, so its own
	 * property and comment requests are skipped when edits are built.
	 */
	BaseDictionary<SsNode, BaseDictionary<SsNode, NodeUpdateRequest>> nodeRequests = new BaseDictionary<SsNode, BaseDictionary<SsNode, NodeUpdateRequest>>();
	BaseDictionary<SsNode, CommentUpdateRequest> commentRequests = new BaseDictionary<>();

	/**
	 * Data keys used for bookkeeping. The first three are left out of generated attributes and out
	 * of properties added or removed by compareNodeProperty; comment caches a node's original
	 * comment state.
	 */
	public static String childNewToOld = "childNewToOld";
	public static String dataNode = "dataNode";
	public static String driverNode = "DriverNode";
	public static String tempDataNode = "tempDataNode";
	public static String comment = "comment";
	/**
	 * Optional; when null, getDisplayNodeName falls back to the node name.
	 */
	private DisplayNameAdapter displayNameAdapter;
	
	public void setDisplayNameAdapter(DisplayNameAdapter displayNameAdapter) {
		this.displayNameAdapter = displayNameAdapter;
	}
	
	public void removeDisplayNameAdapter() {
		this.displayNameAdapter = null;
	}
	
	public static interface DisplayNameAdapter {
		public String getDisplayName(SsNode node);
	}

	public XmlWriter(SsNode root, String path)
	{
		this(root, path, null);
	}

	/**
	 * When text is null or empty, the file at path is read instead. A baseline copy is then
	 * written to a temp file named by the local time; any failure is only logged, and
	 * getDataChangeText recreates the copy if it is missing.
	 */
	public XmlWriter(SsNode root, String path, String text)
	{
		this.root = root;
		this.path = path;
		if (Util.CString.IsNullOrEmpty(text))
		{
			this.text = UtilFile.fileReadToString(path);
		}
		else
		{
			this.text = text;
		}

		try
		{
			copyPath = UtilFile.getTemporarilyFolder() + "/" + Debug.getLocalTime(true);
			if (!Util.CString.IsNullOrEmpty(copyPath))
				UtilFile.fileWriteFromString(copyPath, this.text);
		}
		catch (Exception e)
		{
			Tracer.D(e);
		}
	}

	/**
	 * Sets the value on the node at once and files a type-0 request. At export, an attribute that
	 * has a token in the text is replaced in place; otherwise it is appended like an added one.
	 */
	public void modifyProperty(SsNode parent, String name, String value)
	{
		parent.setDataStringAuto(name, value);
		BaseDictionary<String, PropertyUpdateRequest> requests = propertyRequests.get(parent);
		if (requests == null)
		{
			requests = new BaseDictionary<String, PropertyUpdateRequest>();
			propertyRequests.set(parent, requests);
		}
		requests.set(name, new PropertyUpdateRequest(0, parent, name, value));
	}

	/**
	 * Files a type-1 request, which at export is appended on a new line after the last attribute
	 * token or after the tag name.
	 */
	public void addProperty(SsNode parent, String name, String value)
	{
		parent.setData(name, value);
		BaseDictionary<String, PropertyUpdateRequest> requests = propertyRequests.get(parent);
		if (requests == null)
		{
			requests = new BaseDictionary<String, PropertyUpdateRequest>();
			propertyRequests.set(parent, requests);
		}
		requests.set(name, new PropertyUpdateRequest(1, parent, name, value));
	}

	/**
	 * At export, only an attribute with a token in the original text produces an edit; removing an
	 * attribute that was never written needs none.
	 */
	public void removeProperty(SsNode parent, String name)
	{
		parent.removeData(name, true);
		BaseDictionary<String, PropertyUpdateRequest> requests = propertyRequests.get(parent);
		if (requests == null)
		{
			requests = new BaseDictionary<String, PropertyUpdateRequest>();
			propertyRequests.set(parent, requests);
		}
		requests.set(name, new PropertyUpdateRequest(2, parent, name, null));
	}

	public void addNode(SsNode parent, SsNode toBeNewed)
	{
		toBeNewed.setParent(parent);

		// Clears dataNode links through the whole added subtree, so compareChildNode later looks
		// these nodes up by themselves rather than through a linked data node.
		removeDataNodeProperty(toBeNewed);

		// A parent with a negative start offset is not in the text yet; its own generated text
		// will include this child, so no separate request is needed.
		if (parent.getStartOffset() < 0)// insert the subNode with parent node.
			return;

		BaseDictionary<SsNode, NodeUpdateRequest> requests = nodeRequests.get(parent);
		if (null == requests)
		{
			requests = new BaseDictionary<SsNode, NodeUpdateRequest>();
			nodeRequests.set(parent, requests);
		}

		requests.set(toBeNewed, new NodeUpdateRequest(0, parent, toBeNewed));
	}

	/**
	 * The first call caches the node's original comment state (disabled means commented). A
	 * request is kept only while the wanted state differs from that original, so commenting an
	 * enabled node files a request and uncommenting it again removes the request.
	 */
	public void commentNode(SsNode node, boolean isComment) {
		if (null == node.getDataSet(comment))
		{
			node.setDataSet(comment, !node.isEnabled());
		} 
	    boolean isNodeComment= (boolean)node.getDataSet(comment);
		if(isComment == isNodeComment) {
			commentRequests.remove(node);
		} else {
			commentRequests.put(node, new CommentUpdateRequest(node, isComment));
		}
		// The enabled flag follows the wanted state, which is what getNodeText reads to add or
		// drop the comment markers.
		node.setEnabled(!isComment,false);
	}

	private void removeDataNodeProperty(SsNode node)
	{
		node.removeData(dataNode);
		for (SsNode child : node.getChildren())
		{
			removeDataNodeProperty(child);
		}
	}

	/**
	 * The node is detached and disposed at once, but the request keeps it, because getRequests
	 * later reads its start and end offsets to delete its text.
	 */
	public void removeNode(SsNode parent, SsNode toBeRemoved)
	{
		toBeRemoved.setParent(null);
		toBeRemoved.dispose();

		// Same rule as addNode: a parent that is not in the text is written whole, so its removed
		// children need no edit.
		if (parent.getStartOffset() < 0)// ignore remove the subNode with parent
										// node.
			return;

		BaseDictionary<SsNode, NodeUpdateRequest> requests = nodeRequests.get(parent);
		if (null == requests)
		{
			requests = new BaseDictionary<>();
			nodeRequests.set(parent, requests);
		}

		requests.set(toBeRemoved, new NodeUpdateRequest(1, parent, toBeRemoved));
	}

	/**
	 * Sorts the edits by start offset, then end offset, and applies them from last to first, so
	 * each splice only shifts text after positions already used. For example, with a replace of
	 * 50..60 and an insert at 10, the replace runs first and the insert at 10 is still correct.
	 */
	public void exportUpdate()
	{
		try
		{
			StringBuilder builder = new StringBuilder(text);
			Vector<CommonRequest> requests = getRequests();
			requests.sort((a, b) -> {
				if (a.startOffset != b.startOffset)
					return Integer.compare(a.startOffset, b.startOffset);
				return Integer.compare(a.endOffset, b.endOffset);
			});

			int len = requests.size();
			for (int i = len - 1; i >= 0; --i)
			{
				CommonRequest req = requests.get(i);
				// A replacement starts at the first non-whitespace character in its span, so
				// leading indentation inside the span survives. For a span starting at 40 with one
				// space, text from 41 is replaced and the space at 40 stays.
				int startTextOffset = firstNonSpace(builder, req.startOffset, req.endOffset);
				if (req.endOffset >= 0)// replace
				{
					// When the span has no leading whitespace, a space is prepended so the new
					// content does not run into the preceding token.
					if (startTextOffset == req.startOffset)
					{
						req.content = " " + req.content;
					}
					builder.replace(startTextOffset, req.endOffset, req.content);
				}
				else
					builder.insert(req.startOffset, req.content);
			}

			// The whole rebuilt text overwrites the file at path. An exception before this point
			// leaves the file unwritten and is only logged. The pending requests stay in place
			// until clearRequests is called.
			UtilFile.fileWriteFromString(path, builder.toString());
		}
		catch (Exception e)
		{
			Tracer.D(e);
		}
	}

	/**
	 * Returns the index of the first character in [startOffset, endOffset) that CharValidator does
	 * not count as whitespace, or -1 if there is none or the range is empty; for an insert with
	 * endOffset -1 it returns -1.
	 */
	private int firstNonSpace(StringBuilder builder, int startOffset, int endOffset)
	{
		for (int i = startOffset; i < endOffset; i++)
		{
			char c = builder.charAt(i);
			if (!charValidator.isWhitespace(c))
				return i;
		}
		return -1;
	}

	/**
	 * Builds the edit list in three passes: comment toggles, then property edits, then child
	 * additions and removals. Nodes whose text is regenerated whole in one pass are skipped in the
	 * later ones.
	 */
	private Vector<CommonRequest> getRequests()
	{
		Vector<CommonRequest> requests = new Vector<CommonRequest>();

		for (SsNode node : commentRequests.Keys())
		{
			// A detached or disposed node has no text left to rewrite.
			if(node.getParent()==null || node.isDisposed()) {
				continue;
			}
			 // A node that is itself a pending add gets its comment state from its generated text,
			 // so it needs no separate edit.
			 if(nodeRequests.get(node.getParent())==null || nodeRequests.get(node.getParent()).get(node) == null ) {
				 // Replaces the span from one character before the node's start offset to its end
				 // offset with freshly generated node text, which begins with "<" or "<!--".
				 CommonRequest request = new CommonRequest(
							node.getStartOffset() - 1, node.getEndOffset(), getNodeText(node));
					requests.add(request);
			}
		}
		for (SsNode parent : propertyRequests.Keys())
		{
			// Nodes without a parent get no property edits here.
			if (parent.getParent() == null) {
				continue;
			}

			// A node being added is written whole, so its property requests would duplicate that
			// text.
			if (nodeRequests.get(parent.getParent()) != null
					&& nodeRequests.get(parent.getParent()).get(parent) != null) {
				continue;
			}	
			// a commented node is rewritten as a whole
			if(commentRequests.get(parent) != null) {
				continue;
			}
			
			String newPropertyContent = "";
			BaseDictionary<String, PropertyUpdateRequest> pRequests = propertyRequests.get(parent);
			// A disabled, that is commented, node with property edits is regenerated whole, so the
			// changed attributes land inside the comment.
			if(pRequests.size() > 0 && !parent.isEnabled()) {
				CommonRequest request = new CommonRequest(
						parent.getStartOffset() - 1, parent.getEndOffset(), getNodeText(parent));
				requests.add(request);
				continue;
			}
			for (PropertyUpdateRequest pRequest : pRequests.Values())
			{
				switch (pRequest.type)
				{
				case 0:
					String content = pRequest.name + "=" + "\"" + escapeAttributeValue(pRequest.value) + "\"";
					Token token = parent.attributeToken.get(pRequest.name);
					//exists in the original text
					if (token != null)
					{
						CommonRequest request = new CommonRequest(token.getStartOffset(), token.getEndOffset(),
								content);
						requests.add(request);
					}
					else
					{
						// Each new attribute goes on its own line: newline, tab, then the node's
						// own indentation.
						newPropertyContent += "\n\t" + getSpaceTextOfNode(parent) + content;
						
					}
					break;
				case 1:
					newPropertyContent += "\n\t" + getSpaceTextOfNode(parent) + pRequest.name + "=" + "\"" + escapeAttributeValue(pRequest.value) + "\"";
					break;
				case 2:// Remove property
					// An empty replacement removes the attribute's token span; see exportUpdate
					// for the space kept in front.
					content = "";
					token = parent.attributeToken.get(pRequest.name);
					//exists in the original text
					if (token != null)
					{
						CommonRequest request = new CommonRequest(token.getStartOffset(), token.getEndOffset(),
								content);
						requests.add(request);
					}
					break;
				}
			}

			if (!Util.CString.IsNullOrEmpty(newPropertyContent))// add property
			{
				// With no attribute tokens, the new attributes go after the tag name; otherwise
				// they go after the end of the token that Values() returns last.
				if (parent.attributeToken.isEmpty())// no attributes: insert after the tag name
				{
					CommonRequest request = new CommonRequest(parent.getStartOffset() + parent.getName().length() + 1,
							-1, newPropertyContent);
					requests.add(request);
				}
				else
				{
					Token token = parent.attributeToken.Values().lastElement();
					CommonRequest request = new CommonRequest(token.getEndOffset(), -1, newPropertyContent);
					requests.add(request);
				}
			}

		}

		for (SsNode parent : nodeRequests.Keys())
		{
			BaseDictionary<SsNode, NodeUpdateRequest> reqs = nodeRequests.get(parent);
			String newNodeContent = "";
			for (SsNode child : reqs.Keys())
			{
				NodeUpdateRequest req = reqs.get(child);
				// a removed node that was never in the text needs no edit
				if (child.getStartOffset() < 0 && req.type == 1)
					continue;
				
				int startOffset = child.getStartOffset();
				int endOffset = child.getEndOffset();

				switch (req.type)
				{
				case 0:
					// The added children are joined with no separator; each piece starts at its
					// "<".
					newNodeContent += getNodeText(child);
					break;
				case 1:
					// A removed child's span is replaced by empty text, leaving at most one space
					// behind because of the rule in exportUpdate.
					CommonRequest request = new CommonRequest(startOffset, endOffset, "");
					requests.add(request);
					break;
				}
			}
			if (!Util.CString.IsNullOrEmpty(newNodeContent))
			{
				try {
					// The last two characters of the parent's span tell whether it is written as a
					// self-closing tag.
					String lastString = text.substring(parent.getEndOffset() - 2, parent.getEndOffset());
					// for insert first node
					newNodeContent = newNodeContent + "\n";
					if (lastString.equals("/>")) {
						// The self-closing "/>" becomes an open tag, the new children and a
						// closing tag. For example, "<list/>" with new child "<x/>" and no
						// indentation becomes "<list>\n<x/>\n</list>".
						newNodeContent = ">" + "\n" + newNodeContent + getSpaceTextOfNode(parent) + "</" + parent.getName() + ">";
						CommonRequest request = new CommonRequest(
								parent.getEndOffset() - 2, parent.getEndOffset(), newNodeContent);
						requests.add(request);
					} else {
						// Otherwise the children go before the last "<" in the parent's span,
						// normally its closing tag, or after the furthest child end inside the
						// span if that lies later; the parent's indentation is appended so the
						// closing tag keeps it.
						int insertPosition = parent.getStartOffset() + text.substring(parent.getStartOffset(), parent.getEndOffset()).lastIndexOf("<");
						if (parent.hasChildren()) {
							for (SsNode child : parent.getChildren()) {
								int endPosition = child.getEndOffset();
								if (endPosition > 0 && endPosition < parent.getEndOffset()) { 
									insertPosition = (insertPosition > endPosition) ? insertPosition : endPosition;
								}
							}
						}
						CommonRequest request = new CommonRequest(insertPosition, -1, newNodeContent + getSpaceTextOfNode(parent));
						requests.add(request);}
				} catch (Exception e) {
					Tracer.D(e);
				}
			}
		}

		return requests;
	}

	/**
	 * Escapes &, " and < for attribute values. & is replaced first so the entities made by the
	 * later replaces are not escaped again; for example, a"b&c becomes a&quot;b&amp;c. A null
	 * value is returned as is.
	 */
	private static String escapeAttributeValue(String value)
	{
		if (value == null)
			return value;
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/**
	 * Walks back from the character before the node's start offset, collecting spaces and tabs
	 * until a newline or any other character. They are collected in reverse order, so "\n\t  "
	 * before a node yields "  \t". The result is empty for a start offset of 0 or less, or when
	 * the walk runs past the start of the text and the index error is caught.
	 */
	private String getSpaceTextOfNode(SsNode node)
	{
		String space = "";
		Character ch;
		try
		{
			int end = node.getStartOffset();
			int start = end - 1;// from end to start
			if (start >= 0)
			{
				ch = text.charAt(start);
				while (ch != '\n')
				{
					if (ch == ' ' || ch == '\t')
					{
						space += ch;
						start--;
						ch = text.charAt(start);
					}
					else
					{
						break;
					}
				}
			}

		}
		catch (Exception e)
		{
			space = "";
			Tracer.D(e);
		}

		return space;
	}

	/**
	 * The indentation of the node's own line is the base for every line of the generated text,
	 * starting at level 0.
	 */
	private String getNodeText(SsNode node)
	{
		String space = "";
		try
		{
			space = getSpaceTextOfNode(node);
		}
		catch (Exception e)
		{
			Tracer.D(e);
		}

		return getNodeText(space, node, 0);
	}

	private String getNodeTextWithoutSpace(SsNode node) {
		return getNodeText("", node, 0);
	}
	
	/***
	 * Builds the XML text of a node with its attributes, text content and
	 * children. Each 'level' corresponds to a tab; a disabled top-level node
	 * is written as a comment.
	 */
	private String getNodeText(String space, SsNode node, int level)
	{
		// Level 0 starts directly at "<". Deeper levels start with a newline, the base indentation
		// and one tab per level, and the caller also puts level+1 tabs in front of each child.
		// Comment markers are only written at level 0, so a disabled node nested inside is written
		// plain.
		String text = "";
		text += getMultipleText("\t", ((level>=1)?level:0));
		text += "<";
		String name = "";
		if (level == 0) {
			if (!node.isEnabled()) {
				text += "!--";
			}
		} else {
			text = "\n" + space + text;
		}
		
		name = node.getName().trim();
		text += name;
		
		Iterable<String> ks = node.getDataKeys();
		for (String k : ks) {
			// Bookkeeping keys are never written. A null value is reported through
			// Debug.showObviousInfo and skipped rather than written.
			if(k.equals(childNewToOld) ||  k.equals(dataNode) || k.equals(tempDataNode)) {
				continue;
			}
			Object v = node.getData(k);
			if(v==null)
			{
				String info;
				info = String.format("<NULL> value in data: '%s' of Node '%s'", k, name);
				Debug.showObviousInfo(info);
				continue;
			}

			String s;
			s = node.getDataStringAuto(k);
			// Each attribute goes on its own line, indented one tab deeper than the tag.
			text += "\n" + space + getMultipleText("\t", level+1);

			text += k + "=" + Util.quote(escapeAttributeValue(s), "\"\"");
		}

		String textContent = node.getTextContent();
		if (node.hasChildren())// children nodes + textContent 
		{//<name attributes=""/>=>      <name attributes=""></name>
			// Text content before the children is written only when it is not blank, and it is
			// written unescaped here, while leaf text has < and > escaped below.
			if (!Util.CString.IsNullOrWhiteSpace(textContent)) {
			text += ">" +"\n\t" + space + getMultipleText("\t", level+1) + textContent;
			} else {
				text += ">";
			}
			for (SsNode child : node.getChildrenList())
			{
				text += getMultipleText("\t", level+1);
				text += getNodeText(space, child, level +1);
			}
			if(!node.isEnabled() && level == 0) {
				text += "\n" + getMultipleText("\t", level) + space +"<" +"/" + name +"--" + ">";
			} else {
				text += "\n" + getMultipleText("\t", level) + space +"<" +"/" + name + ">";
			}
		}
		else {
			// A leaf with text gets an open/close pair around its escaped text; otherwise it
			// closes with "/>", or with "/-->" when commented at level 0. For example, a disabled
			// top-level leaf "a" with no attributes gives "<!--a/-->".
			if (!Util.CString.IsNullOrEmpty(textContent))
			{
				text += ">" +"\n"+ getMultipleText("\t", level+1)  + textContent.replace(">", "&gt;").replace("<", "&lt;");
				text += "\n" + getMultipleText("\t", level) + space +"<"+ "/" + name;
			}
			else
				text += "/";
			
			if(!node.isEnabled() && level == 0) {
				text += "-->";
			} else {
				text += ">";
			}
		}

		return text;
	}

	/**
	 * Repeats s multiple times; zero or a negative count gives an empty string.
	 */
	private String getMultipleText(String s, int multiple)
	{
		String result = "";
		for (int i = 0; i < multiple; i++)
			result += s;
		return result;
	}

	public String getText()
	{
		return text;
	}
	
	//----- data change model
	public static class ComparisonResult
	{
	  public BaseDictionary<String, Object> added = new BaseDictionary<String, Object>();
	  public BaseDictionary<String, Object> removed = new BaseDictionary<String, Object>();
	  public BaseDictionary<String, Object> modified = new BaseDictionary<String, Object>();	
	}
	  
	/**
	 * A key found only in the new node is added, a key found only in the old node is removed, and
	 * a key in both with unequal values is modified with the new value; a null value counts as
	 * missing. For example, old {a:1, b:2} and new {b:3, c:4} give added c, removed a and modified
	 * b=3. Both loops may mark the same key modified, but set keeps one entry.
	 */
	public static ComparisonResult diff(SsNode oldOne,SsNode newOne)
	{
	  ComparisonResult ret = new ComparisonResult();
	  for(String id : newOne.getInternalDataMap().keySet())
	  {
	    if (oldOne.getData(id,true) == null)//added
	    {
	      ret.added.set(id,newOne.getData(id,true));
	    }
	    else if (!oldOne.getData(id,true).equals(newOne.getData(id,true)))
	    {
	      ret.modified.set(id,newOne.getData(id,true));
	    }
	  }
	  for(String id : oldOne.getInternalDataMap().keySet())
	  {
		    if (newOne.getData(id,true) == null)//removed
		    {
		      ret.removed.set(id,oldOne.getData(id,true));
		    }
		    else if (!oldOne.getData(id,true).equals(newOne.getData(id,true)))
		    {
		      ret.modified.set(id,newOne.getData(id,true));
		    }		    
	  }
	  
	  return ret;
	}
	
	/**
	 * handleAddPropertyDelegate decides once for all added keys; handleAddPropertyDelegateWithNode
	 * can veto each key separately.
	 */
	public static class CompareNodePropertyArgs 
	{
		public boolean isImport;
		public Delegates.Func<Boolean> handleAddPropertyDelegate;
		public Delegates.Func4<SsNode, CommonTemplateEntry, String, String, Boolean> handleAddPropertyDelegateWithNode;
		private CompareNodePropertyArgs(Delegates.Func<Boolean> doAddFlagDelegate) {
			this.handleAddPropertyDelegate = doAddFlagDelegate;
		}
		public CompareNodePropertyArgs(boolean isImport, Delegates.Func<Boolean> doAddFlagDelegate, Delegates.Func4<SsNode, CommonTemplateEntry, String, String, Boolean> doAddFlagDelegate2) {
			this.isImport = isImport;
			this.handleAddPropertyDelegate = doAddFlagDelegate;
			this.handleAddPropertyDelegateWithNode = doAddFlagDelegate2;
		}
	}

	/**
	 * Files writer requests on newNode for every data difference from oldNode, skipping the
	 * bookkeeping keys, and recurses into children when recursive is true.
	 */
	public static void compareNodeProperty(SsNode oldNode, SsNode newNode, XmlWriter writer, Boolean recursive, CompareNodePropertyArgs additionalArgs) {
		ComparisonResult result = diff(oldNode, newNode);
		newNode.copyLineInfoFrom(oldNode, true);

		if(!result.added.isEmpty()) {
			boolean doAdd = true;
			if(additionalArgs != null && additionalArgs.handleAddPropertyDelegate != null) {	//flag the key to add or not
				doAdd = additionalArgs.handleAddPropertyDelegate.Invoke();
			}
			for (String key : result.added.Keys()) {
				// If the delegate declines, a key is still added when this is not an import and
				// its value is a CommonTemplateEntry with a positive timestamp. additionalArgs is
				// never dereferenced here while null, because doAdd is then true.
				if (doAdd || (!additionalArgs.isImport && newNode.getData(key) instanceof CommonTemplateEntry
						&& ((CommonTemplateEntry) (newNode.getData(key))).timestamp > 0)) {
					if (key.equals(childNewToOld) || key.equals(dataNode) || key.equals(tempDataNode)) {
						continue;
					}
					String value = newNode.getDataStringAuto(key);
					if(additionalArgs != null && additionalArgs.handleAddPropertyDelegateWithNode != null) {					
						try {
							// The delegate returning false skips the key; if the delegate throws,
							// the exception is logged and the key is added anyway.
							if (!additionalArgs.handleAddPropertyDelegateWithNode.Invoke(newNode, CommonTemplateEntry.cast(newNode.getData()), key, value)) {
								continue;
							}
						} catch (Exception ee) {
							Tracer.D(ee);
						}
					}
					writer.addProperty(newNode, key, value);
				}
			}
		}
		if(!result.modified.isEmpty())
		{
			for(String key : result.modified.Keys())
			{
				// Modified keys are checked again by their string forms, so a difference not
				// visible as a string files no request.
				if(!oldNode.getDataStringAuto(key, true).equals(newNode.getDataStringAuto(key, true)))
				{
					writer.modifyProperty(newNode, key, newNode.getDataStringAuto(key, true));
				}
			}
		}
		if(!result.removed.isEmpty())
		{
			for(String key : result.removed.Keys())
			{
				if(key.equals(childNewToOld) || key.equals(dataNode) || key.equals(tempDataNode))
					continue;
				writer.removeProperty(newNode, key);
			}
		}		
		if(recursive)
			compareChildNode(oldNode,newNode,writer,additionalArgs);
	}
	
	public static void compareChildNode(SsNode oldNode, SsNode newNode, XmlWriter writer) {
		compareChildNode(oldNode, newNode, writer, null);
	}
	
	/**
	 * Runs only when oldNode has children and a childNewToOld map, as set by childNodeMap. Each
	 * new child is looked up through its dataNode link, or by itself; a missing match or a
	 * different name files an add, and a match is compared recursively. Old children that no new
	 * child matched are filed as removals.
	 */
	public static void compareChildNode(SsNode oldNode,SsNode newNode,XmlWriter writer, CompareNodePropertyArgs additionalArgs)
	{
		if(oldNode.getChildrenSize() > 0 && oldNode.getDataSet(childNewToOld) != null) {
			BaseDictionary<SsNode, SsNode> offsetNewToOld = (BaseDictionary<SsNode, SsNode>)(oldNode).getDataSet(childNewToOld);
			BaseDictionary<SsNode, String> usedNode = new BaseDictionary<SsNode, String>();
			for(SsNode child : newNode.getChildren()) 
			{
				SsNode data = child.getDataSet(dataNode)==null?child:((SsNode)child.getDataSet(dataNode));
				SsNode origin = offsetNewToOld.get(data);
				if(origin==null || !origin.getName().equals(child.getName())) {
					writer.addNode(newNode, child);
				} else {
					try {
						compareNodeProperty(origin,child, writer, true, additionalArgs);
					} catch (Exception e)
					{
						Tracer.D(e);
					}
					// usedNode works as a set of matched old children; the value is unused.
					usedNode.put(origin, "");
					compareChildNode(origin,  child, writer, additionalArgs);
				}
			}
			
			for(SsNode origin : offsetNewToOld.Values()) {
				String text = usedNode.get(origin);
				if(text == null) {
					// A clone is passed because removeNode detaches and disposes the node it gets,
					// so the old tree itself is left untouched.
					writer.removeNode(newNode, origin.clone(true, newNode));
				}
			}
		}
	}
	

	/**
	 * Pairs the children of both nodes by index and keeps only pairs with the same name, recursing
	 * into each kept pair. For example, [a, b, c] against [a, x, c] maps a to a and c to c.
	 * parentDataNode needs at least as many children as parentNode, or get throws. The map is
	 * stored only when it is not empty.
	 */
	public static void childNodeMap(SsNode parentNode,SsNode parentDataNode)
	{
		BaseDictionary<SsNode,SsNode> childNodeMap = new BaseDictionary<SsNode,SsNode>();
		for(int i=0;i<parentNode.getChildrenSize();i++) {
			SsNode child = parentNode.getChildrenList().get(i);
			SsNode dataChild = parentDataNode.getChildrenList().get(i);		
			if(child.getName().equals(dataChild.getName())) {
				childNodeMap.put(child, dataChild);
				childNodeMap(child, dataChild);
			}
		}
		if(childNodeMap.size() > 0)
			parentDataNode.setDataSet(childNewToOld, childNodeMap);
	}
	
	/**
	 * Links copy to data, then links their children pairwise by index. A name mismatch stops that
	 * branch, copy children beyond data's count are skipped, and an error in one child is logged
	 * without stopping the others.
	 */
	public static void putDataNode(SsNode copy,SsNode data) {
		if(!copy.getName().equals(data.getName()))
			return;
		copy.setDataSet(dataNode,data);
		for(int i=0;i<copy.getChildrenSize();i++) {
			try {
				if((data.getChildrenSize()-1) < i) {
					continue;
				} 
				putDataNode(copy.getChildren()[i], data.getChildren()[i]);
			} catch(Exception e) {
				Tracer.D(e);
			}
		}
	}
	
	/**
	 * The tree last built by getDataChangeRoot; resetChangeRecord sets it back to null.
	 */
	private SsNode tableChangeNode = null;
	
	@Override
	public String getModelName() {
		return this.path == null ? "Config.xml" : this.path;
	}
	
	@Override
	public String getStorePath() {
		return this.path;
	}
	
	@Override
	public boolean isDirty() {
		// True while any of the three maps has an entry; an entry whose inner map deprecate has
		// emptied still counts.
		return !this.propertyRequests.isEmpty() || !this.nodeRequests.isEmpty() || !this.commentRequests.isEmpty();
	}
	
	/**
	 * Builds a new tree on each call, with one child per pending edit, chosen by the same skip
	 * rules as getRequests. Each change stores a label, the diff callback, its CommonRequest as
	 * main data, its kind under UpdateStorage, and under DeprecateKey and DeprecateParent what
	 * deprecate should withdraw.
	 */
	@Override
	public SsNode getDataChangeRoot() {
		this.tableChangeNode = new SsNode(null, path);
		this.tableChangeNode.enableSort(false);
		SsNode fileNode = this.tableChangeNode;
		for (SsNode node : commentRequests.Keys())
		{
			if(node.getParent()==null || node.isDisposed()) {
				continue;
			}
			 if(nodeRequests.get(node.getParent())==null || nodeRequests.get(node.getParent()).get(node) == null ) {
				 
				 
				SsNode change = new SsNode(fileNode, node.getName());
				
				String text = "";
				// The node's enabled flag is already updated by commentNode, so an enabled node
				// here means the change uncomments it.
				text = node.isEnabled() ? "Uncomment on " + getDisplayNodeName(node) : "Comment on " + getDisplayNodeName(node);
				change.setData("TAG_SUB_MODULE_NAME", text);
				change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
				CommonRequest request = new CommonRequest(
						node.getStartOffset() - 1, node.getEndOffset(), getNodeText(node));
				change.setData(request);
				change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.commentNode);
				change.setData(DataChangeModelConstant.DeprecateKey, node);
				change.setData(DataChangeModelConstant.DeprecateParent, node);
			}
		}
		for (SsNode parent : propertyRequests.Keys())
		{
			if (parent.getParent() == null) {
				continue;
			}
			if (nodeRequests.get(parent.getParent())!=null
					&& nodeRequests.get(parent.getParent()).get(parent) != null) {
				continue;
			}	
			if(commentRequests.get(parent) != null) {
				continue;
			}
			
			String newPropertyContent = "";
			BaseDictionary<String, PropertyUpdateRequest> pRequests = propertyRequests.get(parent);
			// For a whole-node rewrite, DeprecateKey is the node itself, which makes deprecate
			// drop every property request of that node.
			if(pRequests.size() > 0 && !parent.isEnabled()) {
				CommonRequest r = new CommonRequest(
						parent.getStartOffset() - 1, parent.getEndOffset(), getNodeText(parent));
				SsNode change = new SsNode(fileNode, parent.getName());
				change.setData("TAG_SUB_MODULE_NAME", "Update property on " + getDisplayNodeName(parent));
				change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
				
				change.setData(r);
				change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.update);
				change.setData(DataChangeModelConstant.DeprecateKey, parent);
				change.setData(DataChangeModelConstant.DeprecateParent, parent);
				continue;
			}
			
			// Collects the names whose text is appended, so the single insert change can withdraw
			// all of them together.
			Vector<String> deprecateKeys = new Vector<String>(); 
			for (PropertyUpdateRequest pRequest : pRequests.Values())
			{
				switch (pRequest.type)
				{
				case 0:
					String content = pRequest.name + "=" + "\"" + escapeAttributeValue(pRequest.value) + "\"";
					Token token = parent.attributeToken.get(pRequest.name);
					//exists in the original text
					if (token != null)
					{
						CommonRequest r = new CommonRequest(token.getStartOffset(), token.getEndOffset(), content);
						SsNode change = new SsNode(fileNode, parent.getName());
						change.setData("TAG_SUB_MODULE_NAME", "Update property on " + getDisplayNodeName(parent));
						change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
						
						change.setData(r);
						change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.update);
						change.setData(DataChangeModelConstant.DeprecateKey, pRequest.name);
						change.setData(DataChangeModelConstant.DeprecateParent, parent);
					}
					else
					{
						newPropertyContent += "\n\t" + getSpaceTextOfNode(parent) + content;
						deprecateKeys.add(pRequest.name);
					}
					break;
				case 1:
					newPropertyContent += "\n\t" + getSpaceTextOfNode(parent) + pRequest.name + "=" + "\"" + escapeAttributeValue(pRequest.value) + "\"";
					deprecateKeys.add(pRequest.name);
					break;
				case 2:// Remove property
					content = "";
					token = parent.attributeToken.get(pRequest.name);
					//exists in the original text
					if (token != null)
					{
						CommonRequest r = new CommonRequest(token.getStartOffset(), token.getEndOffset(),
								content);
						SsNode change = new SsNode(fileNode, parent.getName());
						change.setData("TAG_SUB_MODULE_NAME", "Remove property on " + getDisplayNodeName(parent));
						change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
						
						change.setData(r);
						change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.remove);
						change.setData(DataChangeModelConstant.DeprecateKey, pRequest.name);
						change.setData(DataChangeModelConstant.DeprecateParent, parent);
					}
					break;
				}
			}

			if (!Util.CString.IsNullOrEmpty(newPropertyContent))// add property
			{
				if (parent.attributeToken.isEmpty())// no attributes: insert after the tag name
				{
					CommonRequest r = new CommonRequest(parent.getStartOffset() + parent.getName().length() + 1,-1, newPropertyContent);
					SsNode change = new SsNode(fileNode, parent.getName());
					change.setData("TAG_SUB_MODULE_NAME", "Insert property on " + getDisplayNodeName(parent));
					change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
					
					change.setData(r);
					change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.insert);
					change.setData(DataChangeModelConstant.DeprecateKey, deprecateKeys.toArray(new String[0]));
					change.setData(DataChangeModelConstant.DeprecateParent, parent);
				}
				else
				{
					Token token = parent.attributeToken.Values().lastElement();
					CommonRequest r = new CommonRequest(token.getEndOffset(), -1, newPropertyContent);
					SsNode change = new SsNode(fileNode, parent.getName());
					change.setData("TAG_SUB_MODULE_NAME", "Insert property on " + getDisplayNodeName(parent));
					change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
					
					change.setData(r);
					change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.insert);
					change.setData(DataChangeModelConstant.DeprecateKey, deprecateKeys.toArray(new String[0]));
					change.setData(DataChangeModelConstant.DeprecateParent, parent);
				}
			}

		}
		for (SsNode parent : nodeRequests.Keys())
		{
			BaseDictionary<SsNode, NodeUpdateRequest> reqs = nodeRequests.get(parent);
			String newNodeContent = "";
			Vector<SsNode> newNodes = new Vector<SsNode>();
			for (SsNode child : reqs.Keys())
			{
				NodeUpdateRequest req = reqs.get(child);
				// a removed node that was never in the text needs no edit
				if (child.getStartOffset() < 0 && req.type == 1)
					continue;
				
				int startOffset = child.getStartOffset();
				int endOffset = child.getEndOffset();

				switch (req.type)
				{
				case 0:
					newNodeContent += getNodeText(child);
					newNodes.add(child);
					break;
				case 1:
					CommonRequest r = new CommonRequest(startOffset, endOffset, "");
					SsNode change = new SsNode(fileNode, parent.getName());
					change.setData("TAG_SUB_MODULE_NAME", "Remove child on " + getDisplayNodeName(parent));
					change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
					
					change.setData(r);
					change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.removeNode);
					change.setData(DataChangeModelConstant.DeprecateKey, child);
					change.setData(DataChangeModelConstant.DeprecateParent, parent);
					break;
				}
			}
			if (!Util.CString.IsNullOrEmpty(newNodeContent))
			{
				try {
					String lastString = text.substring(parent.getEndOffset() - 2, parent.getEndOffset());
					newNodeContent = newNodeContent + "\n";

					if (lastString.equals("/>")) {
						newNodeContent = ">\n" + newNodeContent + "\n" + getSpaceTextOfNode(parent) + "</" + parent.getName() + ">\n";
						CommonRequest r = new CommonRequest(parent.getEndOffset() - 2, parent.getEndOffset(), newNodeContent);
						SsNode change = new SsNode(fileNode, parent.getName());
						change.setData("TAG_SUB_MODULE_NAME", "Insert child on " + getDisplayNodeName(parent));
						change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
						
						change.setData(r);
						change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.insertNode);
						// All children added under one parent share one change, so deprecating it
						// withdraws all of them.
						change.setData(DataChangeModelConstant.DeprecateKey, newNodes.toArray(new SsNode[0]));
						change.setData(DataChangeModelConstant.DeprecateParent, parent);
					} else {
						int insertPosition = parent.getStartOffset() + text.substring(parent.getStartOffset(),
								parent.getEndOffset()).lastIndexOf("<");
						if (parent.hasChildren()) {
							for (SsNode child : parent.getChildren()) {
								int endPosition = child.getEndOffset();
								if (endPosition > 0 && endPosition < parent.getEndOffset()) { 
									insertPosition = (insertPosition > endPosition) ? insertPosition
											: endPosition;
								}
							}
						}
						CommonRequest r = new CommonRequest(insertPosition, -1, newNodeContent + getSpaceTextOfNode(parent));
						SsNode change = new SsNode(fileNode, parent.getName());
						change.setData("TAG_SUB_MODULE_NAME", "Insert child on " + getDisplayNodeName(parent));
						change.setData("TAG_DATA_CHANGES_CALLBACK", getDataChangeTextCallback);
						
						change.setData(r);
						change.setData(DataChangeModelConstant.UpdateStorage, DataChangeModelConstant.insertNode);
						change.setData(DataChangeModelConstant.DeprecateKey, newNodes.toArray(new SsNode[0]));
						change.setData(DataChangeModelConstant.DeprecateParent, parent);
					}
				} catch (Exception e) {
					Tracer.D(e);
				}
			}
		}
		return this.tableChangeNode;
	}
	
	/**
	 * Uses the adapter's name when one is set, otherwise the node's own name.
	 */
	private String getDisplayNodeName(SsNode node) {
		if (this.displayNameAdapter != null) {
			return this.displayNameAdapter.getDisplayName(node);
		}
		return node.getName();
	}
	
	/**
	 * Data keys and values that tie a change node to the requests it represents; getDataChangeRoot
	 * writes them and deprecate reads them.
	 */
	public static class DataChangeModelConstant {

		public final static String UpdateStorage = "UpdateStorage";
		public static final String DeprecateKey = "DeprecateKey";
		public static final String DeprecateParent = "DeprecateParent";
		
		public static final String insert = "insert";
		public static final String insertNode = "insertNode";
		public static final String update = "update";
		public static final String remove = "remove";
		public static final String removeNode = "removeNode";
		public static final String commentNode = "commentNode";
	}
	
	/**
	 * Bound to this writer, so every change node renders its diff against this writer's text and
	 * baseline copy.
	 */
	private IDataChangeModel.DataChangeCallback getDataChangeTextCallback = (node) -> {
		return XmlWriter.this.getDataChangeText(node);
	};
	/**
	 * Applies one request to a fresh copy of the original text, using the same replace-or-insert
	 * rule as exportUpdate. It writes the result to a new temp file and returns Util.diffFile
	 * between the baseline copy and that file. It returns an empty string for a grouping node
	 * without UpdateStorage or for a change with no request.
	 */
	protected String getDataChangeText(SsNode node) {
		if (!node.doesDataContainsKey(DataChangeModelConstant.UpdateStorage)) {
			return "";
		}
		
		CommonRequest request = (CommonRequest) node.getData();
		if (request == null) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder(text);
		
		int startTextOffset = firstNonSpace(builder, request.startOffset, request.endOffset);
		if (request.endOffset >= 0)// replace
		{
			if (startTextOffset == request.startOffset)
			{
				request.content = " " + request.content;
			}
			builder.replace(startTextOffset, request.endOffset, request.content);
		}
		else {
			builder.insert(request.startOffset, request.content);
		}
		// The baseline copy is recreated from text when it was never written or has been deleted.
		if(Util.CString.IsNullOrEmpty(this.copyPath) || !UtilFile.fileExist(this.copyPath)) {
			this.copyPath = UtilFile.getTemporarilyFolder() + "/" + Debug.getLocalTime(true);
			UtilFile.fileWriteFromString(copyPath, this.text);
		}
		String path2 = UtilFile.getTemporarilyFolder() + "/" + Debug.getLocalTime(true);
		UtilFile.fileWriteFromString(path2, builder.toString());
		
		return Util.diffFile(this.copyPath, path2, false);
	}
	
	@Override
	public void resetChangeRecord() {
		this.tableChangeNode = null;	
	}
	
	boolean deprecateOccurred = false;

	/**
	 * A grouping node, one lacking UpdateStorage or DeprecateKey, passes the call on to each
	 * descendant carrying UpdateStorage for which isNodeDeprecated holds. A leaf change removes
	 * the matching requests by kind. Data already set on the edited nodes is not rolled back.
	 */
	@Override
	public void deprecate(SsNode node) {
		if (!node.doesDataContainsKey(DataChangeModelConstant.UpdateStorage) || !node.doesDataContainsKey(DataChangeModelConstant.DeprecateKey)) {
			for (SsNode subNodeWithUpdate : node.findDataKey(DataChangeModelConstant.UpdateStorage)) {
				if (isNodeDeprecated(subNodeWithUpdate)) {
					deprecate(subNodeWithUpdate);
				}
			}
			return;
		}
		
		String updateStorage = node.getDataStringAuto(DataChangeModelConstant.UpdateStorage);
		
		switch (updateStorage) {
		case DataChangeModelConstant.insertNode: 
			{
				// The instanceof checks guard the casts below; a change whose stored data has
				// other types removes nothing.
				if (node.getData(DataChangeModelConstant.DeprecateKey) instanceof SsNode[] && node.getData(DataChangeModelConstant.DeprecateParent) instanceof SsNode
						&& nodeRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)) != null) {
					for (SsNode subNode : (SsNode[])node.getData(DataChangeModelConstant.DeprecateKey)) {
						nodeRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)).remove(subNode);
					}
				}
				break;
			}
		case DataChangeModelConstant.commentNode:
			{
			if (node.getData(DataChangeModelConstant.DeprecateKey) instanceof SsNode && node.getData(DataChangeModelConstant.DeprecateParent) instanceof SsNode
					&& commentRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)) != null) {
				commentRequests.remove(node.getData(DataChangeModelConstant.DeprecateParent));
			}
			break;
			}
		case DataChangeModelConstant.insert:
			{
			if (node.getData(DataChangeModelConstant.DeprecateKey) instanceof String[] && node.getData(DataChangeModelConstant.DeprecateParent) instanceof SsNode
					&& propertyRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)) != null) {
				for (String propName : (String[])node.getData(DataChangeModelConstant.DeprecateKey)) {
					propertyRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)).remove(propName);
				}
			}	
			break;
			}
		case DataChangeModelConstant.removeNode: 
			{
				if (node.getData(DataChangeModelConstant.DeprecateKey) instanceof SsNode && node.getData(DataChangeModelConstant.DeprecateParent) instanceof SsNode
						&& nodeRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)) != null) {
					nodeRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)).remove(node.getData(DataChangeModelConstant.DeprecateKey));
				}
				break;
			}
		case DataChangeModelConstant.update:
			{
				// A node key means a whole-node rewrite, so all property requests of that node go;
				// a String key removes one attribute's request.
				if (node.getData(DataChangeModelConstant.DeprecateKey) instanceof SsNode && node.getData(DataChangeModelConstant.DeprecateParent) instanceof SsNode) {
					propertyRequests.remove(node.getData(DataChangeModelConstant.DeprecateParent));
				} else if (node.getData(DataChangeModelConstant.DeprecateKey) instanceof String && node.getData(DataChangeModelConstant.DeprecateParent) instanceof SsNode
						&& propertyRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)) != null) {
					
					propertyRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)).remove(node.getData(DataChangeModelConstant.DeprecateKey));
				}
				break;
			}
		case DataChangeModelConstant.remove:
			{
				if (node.getData(DataChangeModelConstant.DeprecateKey) instanceof String && node.getData(DataChangeModelConstant.DeprecateParent) instanceof SsNode
						&& propertyRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)) != null) {
					propertyRequests.get(node.getData(DataChangeModelConstant.DeprecateParent)).remove(node.getData(DataChangeModelConstant.DeprecateKey));
				}
				break;
			}
		}
		
		// Set after every leaf change, whether or not a request matched.
		this.deprecateOccurred = true;
	}
	
	@Override
	public boolean isExpired() {
		return false;
	}
	
	/**
	 * Registers under the fixed name "Config.xml", not under path.
	 */
	public void registerDataChangeModel() {
		DataChangeModel.registerDataChangeModel("Config.xml", this);
	}
	
	public void removeRegisterDataChangeModel() {
		DataChangeModel.removeRegisteredDataChangeModel("Config.xml");
	}
	
	/**
	 * Empties all three request maps, which makes isDirty false; text, the baseline copy and the
	 * last change tree are kept.
	 */
	public void clearRequests() {
		this.propertyRequests.Clear();
		this.nodeRequests.Clear();
		this.commentRequests.Clear();
	}
}
