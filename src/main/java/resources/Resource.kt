/*
 * An empty type returned by callback mappings.
 */
package resources

class Resource
