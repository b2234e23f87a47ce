/*
 * Tests ConfigurationManager with rows keyed by organisation, config type and config code. The
 * asserts rely on the manager's handling of case: the type-wide reads match the type without
 * regard to case and return codes upper-cased as map keys. Lists come back in code order, and the
 * policy test inserts ConfigurationPolicy rows directly, then reads them together with one
 * organisation's values.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.ConfigurationBean;
import com.brinorix.data.ConfigurationDisplayBean;

/**
 * ConfigurationManager keeps the settings of organisations: insert, select by key, lists by type,
 * update, delete one or a whole type, system parameters, the maps of a type over all
 * organisations, build data, e-mail templates and the SYSTEM policies with an organisation's values.
 */
public class ConfigurationManagerTest extends DatabaseTestCase {

	private final ConfigurationManager manager = new ConfigurationManager();

	/**
	 * Every test builds the same four-field bean: organisation, type, code and data.
	 */
	private void insert(Integer org, String type, String code, String data) throws Exception {
		manager.insertConfiguration(action, new ConfigurationBean(org, type, code, data));
	}

	@Test
	public void roundTrip() throws Exception {
		insert(801, "CUSTOM", "THEME", "dark");
		insert(801, "CUSTOM", "COLOUR", "red");

		ConfigurationBean read = manager.selectConfiguration(action, 801, "CUSTOM", "THEME");
		assertEquals("dark", read.getConfigData());
		assertEquals(0, read.getEBChangeStat());
		ArrayList<ConfigurationBean> list = manager.selectConfigurations(action, new ConfigurationBean(801, "CUSTOM", null, null));
		assertEquals(2, list.size());
		// COLOUR comes before THEME, so the list is expected in code order.
		assertEquals("COLOUR", list.get(0).getConfigCode());

		assertEquals(1, manager.updateConfiguration(action, new ConfigurationBean(801, "CUSTOM", "THEME", "light")));
		assertEquals("light", manager.selectConfiguration(action, 801, "CUSTOM", "THEME").getConfigData());

		assertEquals(1, manager.deleteConfiguration(action, new ConfigurationBean(801, "CUSTOM", "THEME", null)));
		assertNull(manager.selectConfiguration(action, 801, "CUSTOM", "THEME"));
		assertEquals(0, manager.updateConfiguration(action, new ConfigurationBean(801, "CUSTOM", "THEME", "x")));
		assertEquals(0, manager.deleteConfiguration(action, new ConfigurationBean(801, "CUSTOM", "THEME", null)));
		// Another organisation sees none of 801's rows.
		assertEquals(0, manager.selectConfigurations(action, new ConfigurationBean(899, "CUSTOM", null, null)).size());
	}

	@Test
	public void typeWideReadsAndDeletes() throws Exception {
		insert(802, "SYSTEM", "TIMEOUT", "30");
		// The same code under CUSTOM shows that the system lookup and the type-wide delete touch
		// only SYSTEM rows.
		insert(802, "CUSTOM", "TIMEOUT", "99");
		insert(803, "custom", "Theme", "dark");
		insert(802, "BUILD", "version", "1.2");
		insert(802, "SYSTEM", "EmailTemplateWelcome", "Hello");
		insert(803, "SYSTEM", "EMAILTEMPLATEBYE", "Bye");

		// Only SYSTEM rows of the given organisation are read, and 803 has no TIMEOUT.
		assertEquals("30", manager.selectSystemParameter(action, 802, "TIMEOUT").getConfigData());
		assertNull(manager.selectSystemParameter(action, 803, "TIMEOUT"));

		// The lowercase custom type of 803 still matches, and its code Theme appears as 803|THEME;
		// the BUILD row is not included.
		Map<String, String> custom = manager.selectAllConfigurations(action, "Custom");
		assertEquals("99", custom.get("802|TIMEOUT"));
		assertEquals("dark", custom.get("803|THEME"));
		assertFalse(custom.containsKey("802|VERSION"));
		// Build data is keyed by the bare upper-cased code, without an organisation.
		assertEquals("1.2", manager.selectAllBuildData(action).get("VERSION"));

		// Only organisation 802's template is returned, so 803's BYE template is left out.
		Map<String, String> templates = manager.selectAllEmailTemplateConfigs(action, 802);
		assertEquals(1, templates.size());
		assertEquals("Hello", templates.get("EMAILTEMPLATEWELCOME"));

		// Both SYSTEM rows of 802 are removed, and its CUSTOM TIMEOUT stays.
		assertEquals(2, manager.deleteConfigurations(action, 802, "SYSTEM"));
		assertNull(manager.selectSystemParameter(action, 802, "TIMEOUT"));
		assertEquals("99", manager.selectConfiguration(action, 802, "CUSTOM", "TIMEOUT").getConfigData());
	}

	@Test
	public void systemPoliciesCarryTheOrganisationsValueWhenSet() throws Exception {
		// Policy codes begin with ZZ so that, in code order, they come after any policies the
		// schema already holds, letting the test read them as the last two entries.
		action.setStmtString("INSERT INTO ConfigurationPolicy (ConfigTypeCode, ConfigCode, Description, MandatoryFlag, SystemwideFlag)"
				+ " VALUES ('SYSTEM', 'ZZAPOLICY', 'First', 1, 0), ('SYSTEM', 'ZZBPOLICY', 'Second', 0, 1), ('CUSTOM', 'ZZCPOLICY', 'Not system', 0, 0)");
		action.doInsert();
		insert(804, "SYSTEM", "ZZAPOLICY", "on");
		insert(805, "SYSTEM", "ZZBPOLICY", "other org");

		// Only SYSTEM policies are returned, each with org 804's value where one exists; ZZBPOLICY
		// has a value only for 805, so its data is null.
		ArrayList<ConfigurationDisplayBean> policies = manager.selectConfigParameters(action, 804);
		ConfigurationDisplayBean a = policies.get(policies.size() - 2);
		ConfigurationDisplayBean b = policies.get(policies.size() - 1);
		assertEquals("ZZAPOLICY", a.getConfigCode());
		assertEquals(Integer.valueOf(804), a.getIpOrg());
		assertEquals("on", a.getConfigData());
		assertEquals("First", a.getDescription());
		// MandatoryFlag 1 reads back as Boolean.TRUE.
		assertEquals(Boolean.TRUE, a.getMandatoryFlag());
		assertEquals("ZZBPOLICY", b.getConfigCode());
		assertNull(b.getConfigData());
		assertEquals(Boolean.TRUE, b.getSystemwideFlag());
	}
}
