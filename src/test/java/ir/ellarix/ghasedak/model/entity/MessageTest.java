/*
 * Exercises paged loading, the new, liked, trends and hot filters, and word search on stored
 * messages. The insert helper stores messages as a download would, with ids that double as attach
 * times and like counts derived from the id. The ids helper loads one page and reduces it to ids,
 * passing null through when a page has nothing. Expected orders are newest first throughout.
 */
package ir.ellarix.ghasedak.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ir.ellarix.ghasedak.model.entity.Message.MessageType;
import ir.ellarix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    /** Stores messages the way a download does, each attached to the category at the time of its id. */
    private static void insert(int categoryId, int firstId, String... texts) throws Exception {
        ArrayList<Message> messages = new ArrayList<Message>();
        for (int i = 0; i < texts.length; i++) {
            Message m = new Message();
            m.setId(firstId + i);
            m.setText(texts[i]);
            // Like counts give 1001 a 1000 count and 1400 a 500 count; every other id gets id % 7,
            // which is at most 6, so those two always lead by likes.
            m.setLikeCount(m.getId() == 1001 ? 1000 : m.getId() == 1400 ? 500 : m.getId() % 7);
            Category c = new Category(categoryId);
            // Using the id as attach time makes attach order match id order.
            c.setAttachTime(m.getId());
            m.setCategory(new ArrayList<Category>(Arrays.asList(c)));
            messages.add(m);
        }
        Message.insert(Host.app(), messages);
    }

    private static List<Integer> ids(int categoryId, int page, MessageType type, String word) throws Exception {
        ArrayList<Message> messages = Message.load(Host.app(), new Category(categoryId), page, type, word);
        // Loading yields null rather than an empty list when nothing matches, and the null is kept
        // so tests can assert it.
        if (messages == null)
            return null;
        List<Integer> ids = new ArrayList<Integer>();
        for (Message m : messages)
            ids.add(m.getId());
        return ids;
    }

    @Test
    public void loadPagesByTwentyAndFiltersNewLikedAndTrends() throws Exception {
        String[] texts = new String[505];
        Arrays.fill(texts, "text");
        // Stores ids 1001 to 1505 in category 9.
        insert(9, 1001, texts);
        List<Integer> first = ids(9, 0, MessageType.ALL, null);
        assertEquals(20, first.size());
        assertEquals(Integer.valueOf(1505), first.get(0));
        assertEquals(Integer.valueOf(1486), first.get(19));
        // Page 25 skips 25 × 20 = 500 messages and leaves the oldest 5.
        assertEquals(Arrays.asList(1005, 1004, 1003, 1002, 1001), ids(9, 25, MessageType.ALL, null));
        assertNull(ids(9, 26, MessageType.ALL, null));

        ArrayList<Message> newest = Message.load(Host.app(), new Category(9), 0, MessageType.ALL, null);
        // Marking 1505 read and liking 1504 should make 1504 head the new filter and be the only
        // liked id.
        newest.get(0).setRead(Host.app());
        newest.get(1).like(Host.app());
        Message.flushUpdates(Host.app());
        // Polls because the read and like changes become visible only after the flush completes.
        assertTrue(Host.runUntil(() -> {
            try {
                return ids(9, 0, MessageType.NEW, null).get(0) == 1504 && ids(9, 0, MessageType.LIKED, null) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals(Arrays.asList(1504), ids(9, 0, MessageType.LIKED, null));
        // trends: only the latest 500 stored count, so 1001's 1000 likes do not put it first
        assertEquals(Integer.valueOf(1400), ids(9, 0, MessageType.TRENDS, null).get(0));
        // The hot filter still counts 1001, whose 1000 likes put it first.
        assertEquals(Integer.valueOf(1001), ids(9, 0, MessageType.HOT, null).get(0));
    }

    @Test
    public void searchFindsWholeWordsAndQuotesDoNotBreakIt() throws Exception {
        // Texts 2001 to 2005; 2004 holds "what" only inside "whatever" and must not match.
        insert(10, 2001, "what a day", "it is what it is", "so what", "whatever you say", "don't stop me now");
        // The search is given category 0.
        assertEquals(Arrays.asList(2003, 2002, 2001), ids(0, 0, MessageType.SEARCH, "what"));
        assertEquals(Arrays.asList(2005), ids(0, 0, MessageType.SEARCH, "don't"));
        // An apostrophe inside the word must neither throw nor match "don't".
        assertNull(ids(0, 0, MessageType.SEARCH, "it's"));
    }
}
