/*
 * Holds one grant's five values in final fields, set once by the constructor and returned
 * unchanged by the getters, so an instance never changes after it is built.
 */
package com.brinorix.mi.models;

import java.io.Serializable;

/**
 * A grant on an entity with the name of its holder, as AccessLevelManager.selectAccessLevelModels
 * loads it.
 */
public class AccessLevelModelImpl implements AccessLevelModel, Serializable {

	private static final long serialVersionUID = 1L;

	private final String accessLevelCode;
	private final String accessLevelDescription;
	private final Integer accessGroupId;
	private final String accessSubjectCode;
	private final String name;

	public AccessLevelModelImpl(String accessLevelCode, String accessLevelDescription,
			Integer accessGroupId, String accessSubjectCode, String name) {
		this.accessLevelCode = accessLevelCode;
		this.accessLevelDescription = accessLevelDescription;
		this.accessGroupId = accessGroupId;
		this.accessSubjectCode = accessSubjectCode;
		this.name = name;
	}

	public String getAccessLevelCode() {
		return accessLevelCode;
	}

	public String getAccessLevelDescription() {
		return accessLevelDescription;
	}

	public Integer getAccessGroupId() {
		return accessGroupId;
	}

	public String getAccessSubjectCode() {
		return accessSubjectCode;
	}

	public String getName() {
		return name;
	}
}
