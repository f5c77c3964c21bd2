/*
 * Persists documents, per-member vectors, subject totals and aliases as plain files under one root
 * directory. Every vector goes through writeVector and readVector, which turn a FeatureVector into
 * a properties file and back, keeping a DIPKey tag as a second, space-separated field of the
 * value. Each reference, vector name and member key is URL-encoded, so it becomes a single path
 * segment. Readers treat a missing file or directory as empty rather than failing, and writers
 * create parent directories before writing.
 */
package com.ibm.workplace.dip.persist;

import com.ibm.workplace.dip.data.DIPKey;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.FeatureVector;
import com.ibm.workplace.dip.data.FeatureVectorImpl;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.util.DIPPersonEncoderDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;

/**
 * The file store, in the directory named by the system property dip.store.dir (default
 * "dipstore"):
 * 
 * <pre>
 * documents/REF                      one empty file per recorded document
 * aliases.properties                 alias = encoded member
 * members/MEMBER/docs/REF            document vectors
 * members/MEMBER/features/NAME       feature vectors
 * members/MEMBER/counts/NAME         count vectors
 * members/MEMBER/subject-count       the subject token total
 * </pre>
 * 
 * Names are URL-encoded; MEMBER is the member's DIPPersonEncoderDecoder key. A vector file is a
 * properties file of feature = count, or feature = count UNID for a tagged feature.
 */
public class DIPFilePersistImpl {
	/**
	 * Each name is one path segment under the root or a member directory; renaming one leaves
	 * files already written under the old name unread.
	 */
	private static final String DOCUMENTS = "documents";
	private static final String ALIASES = "aliases.properties";
	private static final String MEMBERS = "members";
	private static final String DOCS = "docs";
	private static final String FEATURES = "features";
	private static final String COUNTS = "counts";
	private static final String SUBJECT_COUNT = "subject-count";
	/**
	 * The people vectors that purgeDIP drops for people; their weekly forms start with these too.
	 */
	private static final String[] PEOPLE_VECTORS = {"SENT_TO_FV", "RECIEVED_FROM_FV", "CCED_TO_FV",
			"CORECIPIENT_FV", "PEOPLE_IMP_SCR"};

	/**
	 * Read once in the constructor, so changing the property later does not move an existing
	 * store; the relative default resolves against the process's working directory.
	 */
	private File root;

	public DIPFilePersistImpl() {
		this.root = new File(System.getProperty("dip.store.dir", "dipstore"));
	}

	/**
	 * createNewFile returns false for an existing file, so recording the same reference twice
	 * leaves getDocumentCount unchanged.
	 */
	public void addDocument(String documentRef) throws DIPException {
		File file = new File(new File(this.root, DOCUMENTS), name(documentRef));
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			throw new DIPException(e.getMessage());
		}
	}

	/**
	 * A missing documents directory counts as 0.
	 */
	public int getDocumentCount() throws DIPException {
		return listFiles(new File(this.root, DOCUMENTS)).length;
	}

	/**
	 * Add and update write the same file, each one replacing any earlier content.
	 */
	public void addDocumentVector(DIPMember member, String documentRef, FeatureVector fv) throws DIPException {
		writeVector(this.file(member, DOCS, documentRef), fv);
	}

	public void updateDocumentVector(DIPMember member, String documentRef, FeatureVector fv) throws DIPException {
		writeVector(this.file(member, DOCS, documentRef), fv);
	}

	/**
	 * @return the vector stored under documentRef for any member, empty when there is none
	 */
	public FeatureVector getDocumentVector(String documentRef) throws DIPException {
		// listFiles gives no fixed order, so if two members hold a vector under the same
		// reference, either one may be returned.
		File[] members = listFiles(new File(this.root, MEMBERS));
		for (int i = 0; i < members.length; i++) {
			File file = new File(new File(members[i], DOCS), name(documentRef));
			if (file.exists())
				return readVector(file);
		}
		return new FeatureVectorImpl();
	}

	public void removeDocumentVector(DIPMember member, String documentRef) throws DIPException {
		// The boolean from delete is ignored, so removing an absent vector does nothing and throws
		// nothing.
		this.file(member, DOCS, documentRef).delete();
	}

	public int getDocumentCountForUser(DIPMember member) throws DIPException {
		return listFiles(new File(this.memberDir(member), DOCS)).length;
	}

	/**
	 * @return the sum of the counts of the member's document vectors
	 */
	public int getTermCountForUser(DIPMember member) throws DIPException {
		// Counts are summed as doubles and truncated once at the end: two vectors with totals 1.5
		// and 2.5 give 4, where truncating each would give 3.
		double total = 0;
		File[] docs = listFiles(new File(this.memberDir(member), DOCS));
		for (int i = 0; i < docs.length; i++) {
			FeatureVector fv = readVector(docs[i]);
			for (Iterator iter = fv.getFeatures().iterator(); iter.hasNext();) {
				// Tagged keys come back as DIPKey, so they are turned back into feature names
				// before the lookup.
				total += fv.getFeatureCount(DIPKey.getKeyString(iter.next()));
			}
		}
		return (int) total;
	}

	public void addFeatureVector(DIPMember member, String vectorName, FeatureVector fv) throws DIPException {
		writeVector(this.file(member, FEATURES, vectorName), fv);
	}

	public void updateFeatureVector(DIPMember member, String vectorName, FeatureVector fv) throws DIPException {
		writeVector(this.file(member, FEATURES, vectorName), fv);
	}

	public FeatureVector getFeatureVector(DIPMember member, String vectorName) throws DIPException {
		return readVector(this.file(member, FEATURES, vectorName));
	}

	public void removeFeatureVector(DIPMember member, String vectorName) throws DIPException {
		this.file(member, FEATURES, vectorName).delete();
	}

	public void addCountVector(DIPMember member, String vectorName, FeatureVector fv) throws DIPException {
		writeVector(this.file(member, COUNTS, vectorName), fv);
	}

	public void updateCountVector(DIPMember member, String vectorName, FeatureVector fv) throws DIPException {
		writeVector(this.file(member, COUNTS, vectorName), fv);
	}

	public FeatureVector getCountVector(DIPMember member, String vectorName) throws DIPException {
		return readVector(this.file(member, COUNTS, vectorName));
	}

	public void removeCountVector(DIPMember member, String vectorName) throws DIPException {
		this.file(member, COUNTS, vectorName).delete();
	}

	public void setSubjectTermCount(DIPMember member, int count) throws DIPException {
		File file = new File(this.memberDir(member), SUBJECT_COUNT);
		file.getParentFile().mkdirs();
		try {
			// Files.writeString writes UTF-8 and replaces the previous total.
			Files.writeString(file.toPath(), Integer.toString(count));
		} catch (IOException e) {
			throw new DIPException(e.getMessage());
		}
	}

	/**
	 * @return the stored subject token total, 0 when unset
	 */
	public int getSubjectTermCount(DIPMember member) throws DIPException {
		File file = new File(this.memberDir(member), SUBJECT_COUNT);
		// With no file the total is 0; a file that does not hold an integer makes parseInt throw
		// NumberFormatException, not DIPException.
		if (!file.exists())
			return 0;
		try {
			return Integer.parseInt(Files.readString(file.toPath()).trim());
		} catch (IOException e) {
			throw new DIPException(e.getMessage());
		}
	}

	public int getSubjectCountForUser(DIPMember member) throws DIPException {
		return this.getSubjectTermCount(member);
	}

	public void cacheAlias(DIPMember member, String alias) throws DIPException {
		File file = new File(this.root, ALIASES);
		// The whole alias file is read, changed and written back; setting an alias again replaces
		// the member it maps to.
		Properties aliases = readProperties(file);
		aliases.setProperty(alias, DIPPersonEncoderDecoder.encode(member));
		writeProperties(file, aliases);
	}

	/**
	 * @return the member cached for alias, null when the alias is unknown
	 */
	public DIPMember findCachedAlias(String alias) throws DIPException {
		// readProperties gives an empty set for a missing file, so with no alias file every lookup
		// returns null.
		String member = readProperties(new File(this.root, ALIASES)).getProperty(alias);
		return member == null ? null : DIPPersonEncoderDecoder.decode(member);
	}

	/**
	 * Terms: the documents, document vectors, subject counts and every vector that is not a
	 * people vector. People: the people vectors, weekly forms included. Aliases stay.
	 */
	public void purgeDIP(boolean purgeTerms, boolean purgePeople) {
		// Only the files inside are deleted; the documents and member directories themselves stay.
		if (purgeTerms)
			deleteFiles(new File(this.root, DOCUMENTS));
		File[] members = listFiles(new File(this.root, MEMBERS));
		for (int i = 0; i < members.length; i++) {
			if (purgeTerms) {
				deleteFiles(new File(members[i], DOCS));
				new File(members[i], SUBJECT_COUNT).delete();
			}
			purgeVectors(new File(members[i], FEATURES), purgeTerms, purgePeople);
			purgeVectors(new File(members[i], COUNTS), purgeTerms, purgePeople);
		}
	}

	private static void purgeVectors(File dir, boolean purgeTerms, boolean purgePeople) {
		File[] vectors = listFiles(dir);
		for (int i = 0; i < vectors.length; i++) {
			// Names on disk are URL-encoded, so each is decoded before the prefix test, and the
			// flag for its kind decides deletion. Example: a file for CORECIPIENT_FV is deleted
			// only when purgePeople is set, and one for TERM_IMP_SCR only when purgeTerms is set.
			if (isPeopleVector(URLDecoder.decode(vectors[i].getName(), StandardCharsets.UTF_8)) ? purgePeople : purgeTerms)
				vectors[i].delete();
		}
	}

	private static boolean isPeopleVector(String vectorName) {
		for (int i = 0; i < PEOPLE_VECTORS.length; i++) {
			// A prefix match, so any name that begins with one of these names counts as a people
			// vector.
			if (vectorName.startsWith(PEOPLE_VECTORS[i]))
				return true;
		}
		return false;
	}

	private File memberDir(DIPMember member) {
		// The encoded member key is URL-encoded again, so a slash in it becomes %2F and cannot
		// create nested directories.
		return new File(new File(this.root, MEMBERS), name(DIPPersonEncoderDecoder.encode(member)));
	}

	/**
	 * @param kind DOCS, FEATURES or COUNTS
	 */
	private File file(DIPMember member, String kind, String vectorName) {
		return new File(new File(this.memberDir(member), kind), name(vectorName));
	}

	private static String name(String s) {
		// URLEncoder turns a space into '+'; purgeVectors reverses this with URLDecoder before it
		// checks a name.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static File[] listFiles(File dir) {
		File[] files = dir.listFiles();
		// File.listFiles returns null for a missing directory or an I/O error, and both are
		// treated here as empty.
		return files == null ? new File[0] : files;
	}

	private static void deleteFiles(File dir) {
		File[] files = listFiles(dir);
		for (int i = 0; i < files.length; i++) {
			// File.delete does not remove a non-empty directory, so only plain files are cleared.
			files[i].delete();
		}
	}

	/**
	 * @return the vector in file, empty when there is no such file
	 */
	private static FeatureVector readVector(File file) throws DIPException {
		// A missing file yields no properties, so the result is an empty vector.
		FeatureVector fv = new FeatureVectorImpl();
		Properties props = readProperties(file);
		for (Iterator iter = props.stringPropertyNames().iterator(); iter.hasNext();) {
			String feature = (String) iter.next();
			String value = props.getProperty(feature);
			// Everything before the first space is the count and the rest is the UNID: "2.0 M1"
			// gives 2.0 tagged M1, and "3.0" gives an untagged 3.0.
			int space = value.indexOf(' ');
			if (space < 0)
				fv.setFeatureCount(feature, Double.parseDouble(value));
			else
				fv.setFeatureCount(feature, Double.parseDouble(value.substring(0, space)), value.substring(space + 1));
		}
		return fv;
	}

	private static void writeVector(File file, FeatureVector fv) throws DIPException {
		Properties props = new Properties();
		for (Iterator iter = fv.getFeatures().iterator(); iter.hasNext();) {
			Object key = iter.next();
			String feature = DIPKey.getKeyString(key);
			// Double.toString gives text such as "1.0", which readVector parses back with
			// Double.parseDouble.
			String count = Double.toString(fv.getFeatureCount(feature));
			// The tag follows the count after one space, the form that readVector splits apart.
			props.setProperty(feature, key instanceof DIPKey ? count + " " + ((DIPKey) key).getUNID() : count);
		}
		writeProperties(file, props);
	}

	private static Properties readProperties(File file) throws DIPException {
		Properties props = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				throw new DIPException(e.getMessage());
			}
		}
		return props;
	}

	private static void writeProperties(File file, Properties props) throws DIPException {
		// Parent directories are created first, so the first write for a new member or vector kind
		// succeeds; FileOutputStream truncates an existing file.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// Properties.store writes its own date comment line even with a null comment, and load
			// skips that line when reading.
			props.store(out, null);
		} catch (IOException e) {
			throw new DIPException(e.getMessage());
		}
	}
}
