package com.evvelio.base.sharp.rpc;

/**
 * A JSON-RPC message passed through IJsonRpc, IJsonRpcClient and IJsonRpcServer.
 */
public class JSONRPCMessage {
}
