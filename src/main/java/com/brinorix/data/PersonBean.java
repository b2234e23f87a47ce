/*
 * Holds a person row as a change-tracked entity keyed by ipPerson. Each setter calls the inherited
 * fieldChanged with the old value before assigning, while the twenty-three-argument constructor
 * assigns directly without it. Status takes the keys of the nested USER_STATUS enum.
 * getFormattedFullName builds a display name from the name parts through UtilString, independent
 * of the stored fullName.
 */
package com.brinorix.data;

import com.brinorix.util.UtilString;

import java.sql.Date;

/**
 * One row of the Person table.
 */
public class PersonBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer ipPerson;
	private String firstName;
	private String middleInitial;
	private String lastName;
	private String salutationCode;
	private String fullName;
	private String preferredName;
	private String soundex;
	private String gender;
	private Date dateOfBirth;
	private String exposureLevelCode;
	private String privacyLevelCode;
	private String preferredContactMethodCode;
	private String privateKeyId;
	private String privateURL;
	private String preferredLanguageCode;
	private Date resumeLastUpdate;
	private String managerRltshpCode;
	private String localTimeZoneCode;
	private Date resumeLastCrunch;
	private Date resumeWorkStartDate;
	private Date profileLastUpdate;
	/**
	 * A plain String, so setStatus accepts any text; nothing here limits it to the USER_STATUS
	 * keys, and a stored value is compared with getKey() rather than with the enum itself.
	 */
	private String status;

	/**
	 * The values of the Status column: an active user, an inactive one, and an inactive one who
	 * still receives e-mail.
	 */
	public enum USER_STATUS {
		/**
		 * Each key equals its constant's name, so USER_STATUS.valueOf(status) also maps a stored
		 * value back to its constant. A value outside the three throws IllegalArgumentException,
		 * and a null throws NullPointerException.
		 */
		ACTIVE("ACTIVE"), INACTIVE("INACTIVE"), INACTIVEWITHEMAIL("INACTIVEWITHEMAIL");

		private final String key;

		USER_STATUS(String key) {
			this.key = key;
		}

		/** The value stored in Person.Status. */
		public String getKey() {
			// toString and name are not overridden and give the same text today, but only this
			// method is tied to the stored column value.
			return key;
		}
	}

	public PersonBean() {
	}

	/**
	 * A Person row. ManagerRltshpCode is not a column: it is the StaffHierarchy relationship when
	 * the row is read together with one.
	 */
	public PersonBean(Integer ipPerson, String salutationCode, String firstName,
			String middleInitial, String lastName, String fullName, String preferredName,
			String soundex, String gender, Date dateOfBirth, String exposureLevelCode,
			String privacyLevelCode, String preferredContactMethodCode, String privateKeyId,
			String privateURL, String preferredLanguageCode, Date resumeLastUpdate,
			String managerRltshpCode, String localTimeZoneCode, Date resumeLastCrunch,
			Date resumeWorkStartDate, Date profileLastUpdate, String status) {
		// salutationCode comes second here although its field follows lastName. The list holds
		// seventeen Strings and five java.sql.Dates, many of them adjacent, so a shifted argument
		// still compiles; match this order exactly.
		this.ipPerson = ipPerson;
		this.salutationCode = salutationCode;
		this.firstName = firstName;
		this.middleInitial = middleInitial;
		this.lastName = lastName;
		this.fullName = fullName;
		this.preferredName = preferredName;
		this.soundex = soundex;
		this.gender = gender;
		this.dateOfBirth = dateOfBirth;
		this.exposureLevelCode = exposureLevelCode;
		this.privacyLevelCode = privacyLevelCode;
		this.preferredContactMethodCode = preferredContactMethodCode;
		this.privateKeyId = privateKeyId;
		this.privateURL = privateURL;
		this.preferredLanguageCode = preferredLanguageCode;
		this.resumeLastUpdate = resumeLastUpdate;
		this.managerRltshpCode = managerRltshpCode;
		this.localTimeZoneCode = localTimeZoneCode;
		this.resumeLastCrunch = resumeLastCrunch;
		this.resumeWorkStartDate = resumeWorkStartDate;
		this.profileLastUpdate = profileLastUpdate;
		this.status = status;
	}

	public Integer getIpPerson() {
		return ipPerson;
	}

	/**
	 * This changes the key, since getPrimaryKey returns this field; a null leaves the bean with a
	 * null key.
	 */
	public void setIpPerson(Integer ipPerson) {
		fieldChanged(this.ipPerson, ipPerson);
		this.ipPerson = ipPerson;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Changing a name part changes what getFormattedFullName returns but leaves the stored
	 * fullName as it was. For example, after setFirstName("Ann") the formatted name uses Ann while
	 * _getFullName still returns the old text until setFullName is also called.
	 */
	public void setFirstName(String firstName) {
		fieldChanged(this.firstName, firstName);
		this.firstName = firstName;
	}

	public void setMiddleInitial(String middleInitial) {
		fieldChanged(this.middleInitial, middleInitial);
		this.middleInitial = middleInitial;
	}

	public void setLastName(String lastName) {
		fieldChanged(this.lastName, lastName);
		this.lastName = lastName;
	}

	public String getSalutationCode() {
		return salutationCode;
	}

	public void setSalutationCode(String salutationCode) {
		fieldChanged(this.salutationCode, salutationCode);
		this.salutationCode = salutationCode;
	}

	/**
	 * The FullName column as stored (getFormattedFullName lays the name out from its parts).
	 */
	public String _getFullName() {
		// With no getFullName, JavaBeans introspection sees fullName as write-only, so tools that
		// read properties by getter name do not pick up this column; code must call this method
		// directly.
		return fullName;
	}

	public void setFullName(String fullName) {
		fieldChanged(this.fullName, fullName);
		this.fullName = fullName;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		fieldChanged(this.preferredName, preferredName);
		this.preferredName = preferredName;
	}

	public String getSoundex() {
		return soundex;
	}

	/**
	 * Stored as given; nothing here recomputes it when the name parts change.
	 */
	public void setSoundex(String soundex) {
		fieldChanged(this.soundex, soundex);
		this.soundex = soundex;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		fieldChanged(this.gender, gender);
		this.gender = gender;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		fieldChanged(this.dateOfBirth, dateOfBirth);
		this.dateOfBirth = dateOfBirth;
	}

	public String getExposureLevelCode() {
		return exposureLevelCode;
	}

	public void setExposureLevelCode(String exposureLevelCode) {
		fieldChanged(this.exposureLevelCode, exposureLevelCode);
		this.exposureLevelCode = exposureLevelCode;
	}

	public String getPrivacyLevelCode() {
		return privacyLevelCode;
	}

	public void setPrivacyLevelCode(String privacyLevelCode) {
		fieldChanged(this.privacyLevelCode, privacyLevelCode);
		this.privacyLevelCode = privacyLevelCode;
	}

	public String getPreferredContactMethodCode() {
		return preferredContactMethodCode;
	}

	public void setPreferredContactMethodCode(String preferredContactMethodCode) {
		fieldChanged(this.preferredContactMethodCode, preferredContactMethodCode);
		this.preferredContactMethodCode = preferredContactMethodCode;
	}

	public String getPrivateKeyId() {
		return privateKeyId;
	}

	public void setPrivateKeyId(String privateKeyId) {
		fieldChanged(this.privateKeyId, privateKeyId);
		this.privateKeyId = privateKeyId;
	}

	public String getPrivateURL() {
		return privateURL;
	}

	public void setPrivateURL(String privateURL) {
		fieldChanged(this.privateURL, privateURL);
		this.privateURL = privateURL;
	}

	public String getPreferredLanguageCode() {
		return preferredLanguageCode;
	}

	public void setPreferredLanguageCode(String preferredLanguageCode) {
		fieldChanged(this.preferredLanguageCode, preferredLanguageCode);
		this.preferredLanguageCode = preferredLanguageCode;
	}

	public Date getResumeLastUpdate() {
		return resumeLastUpdate;
	}

	public void setResumeLastUpdate(Date resumeLastUpdate) {
		fieldChanged(this.resumeLastUpdate, resumeLastUpdate);
		this.resumeLastUpdate = resumeLastUpdate;
	}

	public String getManagerRltshpCode() {
		return managerRltshpCode;
	}

	/**
	 * This goes through fieldChanged exactly as the real columns do.
	 */
	public void setManagerRltshpCode(String managerRltshpCode) {
		fieldChanged(this.managerRltshpCode, managerRltshpCode);
		this.managerRltshpCode = managerRltshpCode;
	}

	public String getLocalTimeZoneCode() {
		return localTimeZoneCode;
	}

	public void setLocalTimeZoneCode(String localTimeZoneCode) {
		fieldChanged(this.localTimeZoneCode, localTimeZoneCode);
		this.localTimeZoneCode = localTimeZoneCode;
	}

	public Date getResumeLastCrunch() {
		return resumeLastCrunch;
	}

	public void setResumeLastCrunch(Date resumeLastCrunch) {
		fieldChanged(this.resumeLastCrunch, resumeLastCrunch);
		this.resumeLastCrunch = resumeLastCrunch;
	}

	public Date getResumeWorkStartDate() {
		return resumeWorkStartDate;
	}

	public void setResumeWorkStartDate(Date resumeWorkStartDate) {
		fieldChanged(this.resumeWorkStartDate, resumeWorkStartDate);
		this.resumeWorkStartDate = resumeWorkStartDate;
	}

	public Date getProfileLastUpdate() {
		return profileLastUpdate;
	}

	public void setProfileLastUpdate(Date profileLastUpdate) {
		fieldChanged(this.profileLastUpdate, profileLastUpdate);
		this.profileLastUpdate = profileLastUpdate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		fieldChanged(this.status, status);
		this.status = status;
	}

	/**
	 * The name laid out as the organisation's NAMEFORMAT and DISPLAYMIDDLEINITIAL settings say.
	 */
	public String getFormattedFullName() {
		// Reads only firstName, middleInitial and lastName; fullName, preferredName and
		// salutationCode take no part, and null parts are passed to UtilString unchanged.
		return UtilString.formatFullName(firstName, middleInitial, lastName);
	}

	/**
	 * Returns the Integer itself rather than a joinKey result, as OrganisationBean does.
	 */
	public Object getPrimaryKey() {
		return ipPerson;
	}
}
