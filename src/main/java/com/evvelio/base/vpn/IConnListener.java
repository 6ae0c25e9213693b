/*
 * Declares two boolean setters, setConnectVPN and setConnectDomain, for implementers.
 */
package com.evvelio.base.vpn;

public interface IConnListener {
  public void setConnectVPN(boolean cfg);
  public void setConnectDomain(boolean cfg);
}
