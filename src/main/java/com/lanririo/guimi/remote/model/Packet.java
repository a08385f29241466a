package com.lanririo.guimi.remote.model;

import java.io.Serializable;

/** A packet of the toy's protocol; the control packet ({@link CrlPacket}) is the kind that drives the toy. */
public class Packet implements Serializable {
}
