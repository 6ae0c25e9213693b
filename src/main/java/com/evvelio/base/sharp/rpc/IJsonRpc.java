/*
 * Declares a JSON-RPC channel that sends and receives messages and creates clients and servers.
 */
package com.evvelio.base.sharp.rpc;

public interface IJsonRpc {
	public void send(JSONRPCMessage msg);

	public JSONRPCMessage recv();
	public IJsonRpcClient newClient();
	public IJsonRpcServer newServer();
}
