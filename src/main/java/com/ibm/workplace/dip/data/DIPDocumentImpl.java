package com.ibm.workplace.dip.data;

import com.ibm.workplace.dip.util.DIPUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A mail document. The subject is kept as its lower-cased words and the addresses in canonical
 * form, so that documentRemoved, which canonicalizes them again, lands on the same keys.
 */
public class DIPDocumentImpl implements DIPDocument {
	private String unid;
	private Vector subject;
	private String body;
	private String from;
	private String[] tos;
	private String[] ccs;
	private Vector tags;
	private Date creationDate;

	/**
	 * The subject line, the From, To and Cc header values and the creation date may each be null;
	 * a document with no creation date counts in the week it is processed.
	 */
	public DIPDocumentImpl(String unid, String subject, String body, String from, String to, String cc,
			String[] tags, Date creationDate) {
		this.unid = unid;
		if (subject != null) {
			this.subject = new Vector();
			StringTokenizer stri = new StringTokenizer(subject, DIPUtils.DELIM_CHARS);
			while (stri.hasMoreTokens()) {
				this.subject.add(stri.nextToken().toLowerCase());
			}
		}
		this.body = body;
		String[] froms = canonical(from);
		this.from = froms.length > 0 ? froms[0] : null;
		this.tos = canonical(to);
		this.ccs = canonical(cc);
		this.tags = new Vector(Arrays.asList(tags));
		this.creationDate = creationDate;
	}

	private static String[] canonical(String header) {
		String[] addresses = header == null ? new String[0] : DIPUtils.makeAddressCanonical(header);
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = DIPUtils.makeNameCanonical(addresses[i]);
		}
		return addresses;
	}

	public Object getKey() {
		return this.unid;
	}

	public String getUNID() {
		return this.unid;
	}

	public Vector getSubject() {
		return this.subject;
	}

	public String getBody() {
		return this.body;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public String getFrom() {
		return this.from;
	}

	public int getNumTos() {
		return this.tos.length;
	}

	public String getTo(int i) {
		return this.tos[i];
	}

	public int getNumCCs() {
		return this.ccs.length;
	}

	public String getCC(int i) {
		return this.ccs[i];
	}

	public int getNumTags() {
		return this.tags.size();
	}

	public Vector getTagVector() {
		return this.tags;
	}
}
