/*
 * Declares a JSON-RPC server that binds handlers to string names and then starts.
 */
package com.evvelio.base.sharp.rpc;

import com.evvelio.base.sharp.Delegates;

public interface IJsonRpcServer {
	public void bindMethod(String string, Delegates.Action2<IJsonRpc, JSONRPCMessage> action2);

	public void start();
}
