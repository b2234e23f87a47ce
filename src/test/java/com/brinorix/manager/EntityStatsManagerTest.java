/*
 * Exercises EntityStatsManager against the database: each test inserts a stats row with
 * insertEntityStats, changes it through the counter, follower, popularity or id updates, and reads
 * it back with selectEntityStats on the same action. A row is found only by the pair of entity id
 * and type code, and each test uses its own ids from 9101 upward, so no test depends on another's
 * rows.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.EntityStatsBean;

/**
 * EntityStatsManager on the shipped schema: the stats row of an entity, keyed by id and type.
 * Each test works in its own DBAction, rolled back at the end.
 */
public class EntityStatsManagerTest extends DatabaseTestCase {

	@Test
	public void insertAndSelectByIdAndType() throws Exception {
		Timestamp start = Timestamp.valueOf("2014-03-05 10:11:12");
		Timestamp modified = Timestamp.valueOf("2014-04-06 13:14:15");
		// The popularity text holds a single quote, so this round trip checks that such text is
		// stored and read back unchanged.
		EntityStatsManager.insertEntityStats(
				new EntityStatsBean("REPORT", 9101, 3, 2, 1, 41, 42, start, modified, "top'ten"), action);

		EntityStatsBean bean = EntityStatsManager.selectEntityStats(9101, "REPORT", action);
		assertEquals("REPORT", bean.getEntityTypeCode());
		assertEquals(Integer.valueOf(9101), bean.getEntityId());
		assertEquals(Integer.valueOf(3), bean.getReadCount());
		assertEquals(Integer.valueOf(2), bean.getWriteCount());
		assertEquals(Integer.valueOf(1), bean.getFollowerCount());
		assertEquals(Integer.valueOf(41), bean.getIpCreator());
		assertEquals(Integer.valueOf(42), bean.getIpLastModifier());
		assertEquals(start, bean.getStartDate());
		assertEquals(modified, bean.getLastModifiedDate());
		assertEquals("top'ten", bean.getPopularityData());
		// A bean freshly read from the database carries change status 0.
		assertEquals(0, bean.getEBChangeStat());

		// the type is part of the key; no row gives null
		assertNull(EntityStatsManager.selectEntityStats(9101, "STORYBOARD", action));
	}

	@Test
	public void countersMoveByOneAndStampTheModifier() throws Exception {
		// null counts are written as 0, so the first increments give 1
		EntityStatsManager.insertEntityStats(
				new EntityStatsBean("REPORT", 9102, null, null, null, 41, 41, null, null, null), action);
		// GregorianCalendar months count from zero, so this is 2 January 2015 at 03:04:05, and the
		// same instant is expected back as the last-modified date.
		GregorianCalendar now = new GregorianCalendar(2015, 0, 2, 3, 4, 5);

		assertEquals(1, EntityStatsManager.incrementReads(9102, "REPORT", action));
		// The returned number is the count of rows touched, not the new counter: writes go 0, 1, 2
		// and then back to 1 on the decrement, while every call returns 1.
		assertEquals(1, EntityStatsManager.incrementWrites(action, 9102, "REPORT", 77, now));
		assertEquals(1, EntityStatsManager.incrementWrites(action, 9102, "REPORT", 77, now));
		// The decrement also stamps modifier 78 and the calendar's time, so the last write call
		// decides the modifier read back below.
		assertEquals(1, EntityStatsManager.decrementWrites(action, 9102, "REPORT", 78, now));

		EntityStatsBean bean = EntityStatsManager.selectEntityStats(9102, "REPORT", action);
		assertEquals(Integer.valueOf(1), bean.getReadCount());
		assertEquals(Integer.valueOf(1), bean.getWriteCount());
		assertEquals(Integer.valueOf(78), bean.getIpLastModifier());
		assertEquals(new Timestamp(now.getTimeInMillis()), bean.getLastModifiedDate());

		// no row: nothing is counted and no row is made
		assertEquals(0, EntityStatsManager.incrementReads(9199, "REPORT", action));
		assertNull(EntityStatsManager.selectEntityStats(9199, "REPORT", action));
	}

	@Test
	public void followersPopularityAndMoveToANewId() throws Exception {
		EntityStatsManager.insertEntityStats(
				new EntityStatsBean("STORYBOARD", 9103, 0, 0, 4, 41, 41, null, null, null), action);

		// the follower count is set, not added
		assertEquals(1, EntityStatsManager.updateFollowerCount(action, 9103, "STORYBOARD", 5));
		assertEquals(1, EntityStatsManager.updatePopularity(action, 9103, "STORYBOARD", "{\"week\":3}"));
		// updateEntityId rekeys the row in place: afterwards the old id 9103 finds nothing, and
		// 9104 carries the follower count and popularity set just above.
		assertEquals(1, EntityStatsManager.updateEntityId(action, 9103, "STORYBOARD", 9104));

		assertNull(EntityStatsManager.selectEntityStats(9103, "STORYBOARD", action));
		EntityStatsBean moved = EntityStatsManager.selectEntityStats(9104, "STORYBOARD", action);
		assertEquals(Integer.valueOf(5), moved.getFollowerCount());
		assertEquals("{\"week\":3}", moved.getPopularityData());
	}
}
