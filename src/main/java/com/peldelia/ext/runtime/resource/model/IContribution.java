/*
 * A contribution, which here only gives its name.
 */
package com.peldelia.ext.runtime.resource.model;

public interface IContribution {

	String getName();
}
