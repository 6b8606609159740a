/*
 * Empty class that declares no fields, constructors or methods of its own.
 */
package com.ixsatra.search.entity;

public class ReservedEntityC {
}
