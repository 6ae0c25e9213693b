/*
 * Null-object IDTS. Without a wrapped instance, every query returns a neutral value (0, false,
 * empty string, empty dictionary, a fresh empty SsNode or NullDeviceTree, an empty iterable or
 * null) and every command does nothing. With a wrapped instance, each call is forwarded to it,
 * except getWriter, whose result is wrapped again. NullDTSParser.parse returns one of these when
 * it has no parser to delegate to.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.events.Var;
import com.evvelio.base.preprocessor.StatementSerializer;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;

class NullDTS implements IDTS {

	public NullDTS() { }
	public NullDTS(IDTS that) {
		this.that = that;
	}

	/**
	 * Optional delegate. It is null after the no-argument constructor, and every method branches
	 * on it.
	 */
	IDTS that;

	@Override
	public int             getFlags                ()                 { return that != null ? that.getFlags() : 0; }
	@Override
	public SsNode          getReservelist          ()                 { return that != null ? that.getReservelist() : new SsNode(null, ""); }
	@Override
	public int             getBootCPUIDPhys        ()                 { return that != null ? that.getBootCPUIDPhys() : 0; }
	@Override
	public SsNode          getDeviceTree           ()                 { return that != null ? that.getDeviceTree() : new SsNode(null, ""); }
	@Override
	public IDeviceTree     getIDeviceTree          ()                 { return that != null ? that.getIDeviceTree() : new NullDeviceTree(); }
	@Override
	public BaseDictionary<String, IDeviceTree>   getNodes                ()                 { return that != null ? that.getNodes() : new BaseDictionary<>(); }
	@Override
	public void            foreachNode             (IDeviceTree tree, Delegates.Action1<IDeviceTree> traversal) {
		if(that != null) that.foreachNode(tree, traversal);
	}
	@Override
	public Iterable<IDeviceTree>   foreachSubNodes (IDeviceTree tree, boolean includeSibling) {
		return that != null ? that.foreachSubNodes(tree, includeSibling) : Delegates.NullIterable();
	}
	@Override
	public IDTSWriter      getWriter               ()                 {
		// The delegate's writer is passed through DTSParserFactory.Null rather than returned
		// directly. Without a delegate, a new NullDTSWriter is created on every call.
		return that != null ? DTSParserFactory.Null(that.getWriter()) : new NullDTSWriter();
	}
	@Override
	public void            setStatementSerializer  (StatementSerializer statementSerializer) { if(that != null) that.setStatementSerializer(statementSerializer); }
	@Override
	public StatementSerializer getStatementSerializer  () {
		// Unlike most getters here, the serializer and the file notifier fall back to null, so
		// callers must check the result.
		return that != null ? that.getStatementSerializer() : null;
	}
	@Override
	public Delegates.Func1<Var<String>, Boolean>  getFileNotifier () {
		return that != null ? that.getFileNotifier() : null;
	}
	@Override
    public void            setFileNotifier  (Delegates.Func1<Var<String>, Boolean> onFileUpdate) { if(that != null) that.setFileNotifier(onFileUpdate); }


	@Override
	public void dispose() { if(that != null) that.dispose(); }
	@Override
	public IDeviceTree restoreReplacedMacro(IDeviceTree clonedNode) { return that != null ? that.restoreReplacedMacro(clonedNode) : null; }
	@Override
	public String getVersion() { return that != null ? that.getVersion() : ""; }
	@Override
	public void setBootLoaderFlag(boolean isBootLoader) {  if(that != null)  that.setBootLoaderFlag(isBootLoader); }
	@Override
	public boolean getBootLoaderFlag () { return that != null ? that.getBootLoaderFlag() : false; }

}
