/*
 * Applies changes to contribution configuration files reported by the resource collection, in
 * three passes: added, modified, then removed resources. Additions register the file path under
 * the owning contribution's name and run the initial load. Modifications reload that
 * contribution's Configuration and reapply it. Removals unload the configuration and then drop its
 * registration. Each resource is handled in its own try block, so one failure does not stop the
 * rest.
 */
package com.peldelia.ext.common.config.startup;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.config.impl.ConfigurationHelper;
import com.peldelia.common.config.impl.ConfigurationRegister;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

/**
 * 通用eos.inf容器类加载器。
 * 
 * 
 */
public class ContributionEosinfModelLoader implements IModelLoader {

	private static Logger log = TraceLoggerFactory.getLogger(ContributionEosinfModelLoader.class);

	public boolean isSupportLazyLoading() {
		return false;
	}

	public void load(IResourceCollection modelResource) {
		long begin = System.currentTimeMillis();
		log.debug("ContributionEosinfModelLoader load begin.");
		IModelResource[] addedResources = modelResource.addedModel();
		IModelResource[] updateedResources = modelResource.modifiedModel();
		IModelResource[] removedResources = modelResource.removedModel();

		for (IModelResource resource : addedResources) {
			try {
				String contributionName = resource.getOwnerContribution().getName();
				// The path is registered before getContributionConfiguration is asked for the same
				// contribution name on the next line.
				ConfigurationRegister.registeContributionConfig(contributionName,
						resource.getPath());
				Configuration[] configs = new Configuration[] { ConfigurationFactory
						.getContributionConfiguration(contributionName) };
				ConfigurationHelper.initLoad(configs, "contribution");
			} catch (Exception e) {
				// A NullPointerException, such as from a resource with no owning contribution, is
				// swallowed silently; any other exception is logged as a warning naming the
				// resource.
				if (!(e instanceof NullPointerException)) {
					log.warn("ContributionEosinfModelLoader add[Resource={0}] error!",
							new Object[] { resource }, e);
				}
			}
		}

		for (IModelResource resource : updateedResources) {
			try {
				String contributionName = resource.getOwnerContribution().getName();
				Configuration config = ConfigurationFactory.getContributionConfiguration(contributionName);
				// The cached Configuration is reloaded in place, then passed on in a one-element
				// array under the contribution scope.
				config.reload();
				Configuration[] configs = new Configuration[] { config };
				ConfigurationHelper.reloadAndApply(configs, "contribution");
			} catch (Exception e) {
				if (!(e instanceof NullPointerException)) {
					log.warn(
							"ContributionEosinfModelLoader update[Resource={0}] error!",
							new Object[] { resource }, e);
				}
			}
		}

		for (IModelResource resource : removedResources) {
			try {
				String contributionName = resource.getOwnerContribution().getName();
				Configuration[] configs = new Configuration[] { ConfigurationFactory
						.getContributionConfiguration(contributionName) };
				// Unloading uses the Configuration still registered under the contribution name;
				// the registration is removed only afterwards.
				ConfigurationHelper.unLoad(configs, "contribution");
				ConfigurationRegister.unRegisteContributionConfig(contributionName);
			} catch (Exception e) {
				if (!(e instanceof NullPointerException)) {
					log.warn(
							"ContributionEosinfModelLoader remove[Resource={0}] error!",
							new Object[] { resource }, e);
				}
			}
		}
		
		// Elapsed milliseconds since begin, filled into the {0} placeholder.
		log.debug("ContributionEosinfModelLoader load end.({0})",
				new Object[] { System.currentTimeMillis() - begin });
	}
}
