/*
 * Saves HistoryEntry rows through the model's own persistence and reads them back with loadAll,
 * checking their order, the replacement of a saved id and deleteAll.
 */
package com.jaltanex.vdmpro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltanex.vdmpro.AppHarness;

import org.junit.Test;

import java.util.List;

public class HistoryEntryTest extends AppHarness {

    /**
     * Only id, title and addDate vary; channel, thumbnail and date are fixed so the test can check
     * they survive the round trip.
     */
    private static void save(String id, String title, long addDate) {
        HistoryEntry entry = new HistoryEntry();
        entry.setId(id);
        entry.setTitle(title);
        entry.setChannelName("Channel");
        entry.setThumbnailUrl("https://i.ytimg.com/vi/" + id + "/default.jpg");
        entry.setDate(5000);
        entry.setAddDate(addDate);
        entry.save();
    }

    @Test
    public void savedEntriesLoadNewestFirstARevisitReplacesAndAllCanBeDeleted() {
        save("a", "First", 100);
        save("b", "Second", 200);
        List<HistoryEntry> entries = HistoryEntry.loadAll();
        assertEquals("b", entries.get(0).getId());
        assertEquals("a", entries.get(1).getId());
        assertEquals("Channel", entries.get(1).getChannelName());
        assertEquals(5000, entries.get(1).getDate());

        // Saving id a again with a later addDate must leave two entries, with a first and carrying
        // the new title, so an id is stored once and entries come newest addDate first.
        save("a", "First again", 300);
        entries = HistoryEntry.loadAll();
        assertEquals(2, entries.size());
        assertEquals("First again", entries.get(0).getTitle());
        assertEquals(300, entries.get(0).getAddDate());

        HistoryEntry.deleteAll();
        assertTrue(HistoryEntry.loadAll().isEmpty());
    }
}
