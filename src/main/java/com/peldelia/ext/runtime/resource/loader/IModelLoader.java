/*
 * Applies a resource collection from the runtime. As the tests use one loader, added resources are
 * registered, modified ones reloaded and removed ones dropped.
 */
package com.peldelia.ext.runtime.resource.loader;

import com.peldelia.ext.runtime.resource.model.IResourceCollection;

/**
 * Loads the model resources that the runtime hands in.
 */
public interface IModelLoader {

	boolean isSupportLazyLoading();

	void load(IResourceCollection modelResource);
}
