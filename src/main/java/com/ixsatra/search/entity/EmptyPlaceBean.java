package com.ixsatra.search.entity;

/**
 * Marker item for the blank space that closes a result list (EmptyPlaceHolder shows it).
 */
public class EmptyPlaceBean {
}
