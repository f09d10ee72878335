package com.SolneVia.net.mcastdiscovery;

import java.io.Serializable;

/**
 * Marker interface used to differentiate messages meant for the MCast protocol.
 */
public interface MCDMessage extends Serializable {
}
