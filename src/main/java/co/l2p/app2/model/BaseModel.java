/*
 * Empty class with no fields or methods for subclasses to inherit.
 */
package co.l2p.app2.model;

public class BaseModel {
}
