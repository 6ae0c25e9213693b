/*
 * Declares a JSON-RPC client bound to a channel, which turns a message into a reply message, with
 * an optional notification function.
 */
package com.evvelio.base.sharp.rpc;

import com.evvelio.base.sharp.Delegates;

public interface IJsonRpcClient {
	public IJsonRpc getRpc();

	public JSONRPCMessage invoke(JSONRPCMessage request);

	public JSONRPCMessage invoke(JSONRPCMessage message, Delegates.Func1<JSONRPCMessage, JSONRPCMessage> notification);
}
