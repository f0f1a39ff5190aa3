/*
 * Ties a resource file path to the contribution that owns it.
 */
package com.peldelia.ext.runtime.resource.model;

/**
 * One resource file of a contribution.
 */
public interface IModelResource {

	IContribution getOwnerContribution();

	String getPath();
}
