package com.dl.core.model;

/**
 * Kind of an EventMessage.
 */
public enum EventKind {
    AD_EVENT
}
