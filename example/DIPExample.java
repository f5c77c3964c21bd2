/*
 * Registers a listener that prints each processed change, then queues four add changes (type 0) of
 * mail for one member. It runs the processor once and asks the query service for that member's top
 * terms and top people. The listener is registered before processChanges so that it hears the
 * changes that call handles. The changes share one member object, and the two queries are made
 * with that same member.
 */
import com.ibm.workplace.dip.data.DIPDocumentImpl;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPMemberImpl;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.data.DIPUpdate;
import com.ibm.workplace.dip.queue.DIPUpdateListener;
import com.ibm.workplace.dip.queue.DIPUpdateNotify;
import com.ibm.workplace.dip.queue.DIPUpdateQueue;
import com.ibm.workplace.dip.service.ProcessingServiceImpl;
import com.ibm.workplace.dip.service.QueryServiceImpl;

/**
 * A caller's part: feed one user's mail to the library and read the user's profile back. The store
 * is the folder named by -Ddip.store.dir (default: dipstore).
 */
public class DIPExample {

	public static void main(String[] args) throws Exception {
		// The cast to DIPDocumentImpl holds only for add and modify changes, which carry a
		// document; all four changes queued here are adds.
		DIPUpdateNotify.addListener(new DIPUpdateListener() {
			public void updateIssued(DIPMember user, DIPUpdate update) {
				System.out.println("change " + update.getType() + " for " + user.getAddress() + ": "
						+ ((DIPDocumentImpl) update.getUpdateObject()).getUNID());
			}
		});

		DIPMember alice = new DIPMemberImpl("E", "N", "alice@example.com");
		// The document constructor hands its tags straight to Arrays.asList, so a mail without
		// tags passes this empty array rather than null.
		String[] none = new String[0];
		// The From and To values carry display names and a quoted comma; the document constructor
		// reduces each header to canonical addresses.
		DIPUpdateQueue.addUpdate(new DIPUpdate(0, alice, new DIPDocumentImpl("M1", "Budget review for Q3",
				"Please see the figures.", "Alice <alice@example.com>", "\"Smith, Bob\" <bob@example.com>",
				"carol@example.com", none, null)));
		DIPUpdateQueue.addUpdate(new DIPUpdate(0, alice, new DIPDocumentImpl("M2", "Re: Budget review for Q3",
				"Looks fine.", "bob@example.com", "alice@example.com", null, none, null)));
		// One To header holds two comma-separated addresses, so this mail has two recipients.
		DIPUpdateQueue.addUpdate(new DIPUpdate(0, alice, new DIPDocumentImpl("M3", "Travel plan",
				"Flights are booked.", "alice@example.com", "bob@example.com, dave@example.com", null, none, null)));
		// Only this mail carries tags, so it is the only one with a non-empty tag vector.
		DIPUpdateQueue.addUpdate(new DIPUpdate(0, alice, new DIPDocumentImpl("M4", "Team lunch",
				"Friday at noon.", "dave@example.com", "alice@example.com", null, new String[] {"lunch", "team"},
				null)));
		// Changes wait in the static queue until this call takes them; any change queued after it
		// waits for the next run.
		new ProcessingServiceImpl().processChanges();

		QueryServiceImpl query = new QueryServiceImpl();
		System.out.println("Top terms of " + alice.getAddress() + ":");
		// The loop runs over the returned array's length, so a result shorter than five prints
		// fewer lines.
		DIPTerm[] terms = query.getTopNTerms(alice, 5, 0);
		for (int i = 0; i < terms.length; i++) {
			System.out.println("  " + terms[i].getTerm() + " " + terms[i].getScore());
		}
		System.out.println("Top people of " + alice.getAddress() + ":");
		DIPMember[] people = query.getTopNPeople(alice, 5, 0);
		for (int i = 0; i < people.length; i++) {
			System.out.println("  " + people[i].getAddress());
		}
	}
}
