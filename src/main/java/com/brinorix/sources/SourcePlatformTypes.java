/*
 * The two kinds a platform can return from getSourcePlatformType.
 */
package com.brinorix.sources;

/**
 * The kinds of source platform: a platform that creates a data source reports run against, or a
 * custom platform (the default of BaseSourcePlatform).
 */
public enum SourcePlatformTypes {
	DATASOURCE,
	CUSTOMPLATFORM
}
