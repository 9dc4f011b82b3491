package com.bratavan.apps.study.english_abc_quiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * This is a data-access wrapper around a prebuilt SQLite file shipped in assets. The file is
 * copied into the app's databases directory and opened read-write. The handle, context and path
 * are static, so all instances share one connection.
 */
public class DBAdapter {
	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "questions.db";

	/**
	 * A file whose stored version is lower than this value is replaced by the asset copy on the
	 * next open().
	 */
	private static final int DATABASE_VERSION = 4;

	private static final Random RAND = new Random();

	/**
	 * Database table for questions
	 */
	private static final String QUESTION_TABLE = "question";

	/**
	 * Question table unique id
	 */
	public static final String QUESTION_ID = "_id";

	/**
	 * Display title for the question in the answer list, grading list, description page
	 */
	public static final String QUESTION_TITLE = "title";

	/**
	 * Category of the question
	 */
	public static final String QUESTION_CATEGORY = "category";

	/**
	 * Question full description
	 */
	public static final String QUESTION_DESCRIPTION = "description";

	/**
	 * Question short description. Used for descriptions of the answers in the grading & answer list
	 */
	public static final String QUESTION_NAME = "name";

	public static final String QUESTION_TYPE = "type";
	public static final String QUESTION_REVIEWED = "reviewed";
	public static final String QUESTION_TESTED = "tested";
	public static final String QUESTION_EXPLANATION = "explanation";

	private DatabaseHelper mDbHelper;
	/**
	 * This handle is shared by every DBAdapter. Closing any helper closes it for all of them, and
	 * getDB reopens it on demand.
	 */
	private static SQLiteDatabase mDb;
	private static Context mCtx = null;
	private static String mDBPath;

	/**
	 * Database table for images
	 */
	private static final String IMAGE_TABLE = "image";

	/**
	 * Image table unique id
	 */
	public static final String IMAGE_ID = "_id";

	/**
	 * Foreign key from the question table
	 */
	public static final String IMAGE_QUESTION_ID = "question_id";

	/**
	 * Image file location
	 */
	public static final String IMAGE_SOURCE = "source";

	/**
	 * Database table for choices
	 */
	private static final String CHOICE_TABLE = "choice";

	/**
	 * Choice table unique id
	 */
	public static final String CHOICE_ID = "_id";

	/**
	 * Foreign key from the question table
	 */
	public static final String CHOICE_QUESTION_ID = "question_id";

	/**
	 * Choice full description
	 */
	public static final String CHOICE_NAME = "name";

	/**
	 * Choice short description used for grading
	 */
	public static final String CHOICE_DESCRIPTION = "description";

	/**
	 * Specifies this choice is an answer if set to 1
	 */
	public static final String CHOICE_ANSWER = "answer";

	/**
	 * Database table for users
	 */
	private static final String USER_TABLE = "user";

	/**
	 * User table unique id
	 */
	public static final String USER_ID = "_id";

	/**
	 * Username
	 */
	public static final String USER_USERNAME = "username";

	/**
	 * User password
	 */
	public static final String USER_PASSWORD = "password";

	/**
	 * User first name
	 */
	public static final String USER_FIRSTNAME = "firstname";

	/**
	 * User last name
	 */
	public static final String USER_LASTNAME = "lastname";

	/**
	 * Database table for application information
	 */
	private static final String APP_INFO_TABLE = "app_info";

	/**
	 * Application name
	 */
	public static final String APP_INFO_APP_NAME = "application_name";

	/**
	 * Application database id
	 */
	public static final String APP_INFO_APP_ID = "_id";

	/**
	 * Database table to keep the list of questions randomly picked when creating a test
	 */
	private static final String TEST_QUESTION_TABLE = "test_question";

	/**
	 * Foreign key from question table
	 */
	public static final String TEST_QUESTION_QUESTION_ID = "question_id";

	/**
	 * Test question table unique id
	 */
	public static final String TEST_QUESTION_ID = "_id";
	/**
	 * These are stored as 0 or 1. answered_correctly is read as true only when it equals 1.
	 */
	public static final String TEST_QUESTION_ANSWERED = "answered";
	public static final String TEST_QUESTION_ANSWERED_CORRECTLY = "answered_correctly";

	/**
	 * Database table for test answers
	 */
	private static final String TEST_ANSWER_TABLE = "test_answer";

	/**
	 * Test answer unique id
	 */
	public static final String TEST_ANSWER_ID = "_id";

	/**
	 * Foreign key from question table
	 */
	public static final String TEST_ANSWER_QUESTION_ID = "question_id";

	/**
	 * Foreign key from choice table
	 */
	public static final String TEST_ANSWER_CHOICE_ID = "choice_id";

	/**
	 * user_answer is 1 when the choice is selected and 0 otherwise. correct_answer is copied from
	 * choice.answer when the row is created.
	 */
	public static final String TEST_ANSWER_USER_ANSWER = "user_answer";

	public static final String TEST_ANSWER_CORRECT_ANSWER = "correct_answer";

	/**
	 * Database table for test sessions
	 */
	private static final String TEST_SESSION_TABLE = "test_session";

	/**
	 * Test session unique id
	 */
	public static final String TEST_SESSION_ID = "_id";

	/**
	 * Test duration
	 */
	public static final String TEST_SESSION_DURATION = "duration";

	/**
	 * Test total questions
	 */
	public static final String TEST_SESSION_TOTAL_QUESTIONS = "total_questions";

	/**
	 * Test current question index
	 */
	public static final String TEST_SESSION_QUESTION_INDEX = "question_index";

	/**
	 * Test time left
	 */
	public static final String TEST_SESSION_TIME_LEFT = "time_left";

	public static final String TEST_SESSION_CATEGORIES = "categories";
	public static final String TEST_SESSION_FINISHED = "finished";
	public static final String TEST_SESSION_CORRECT_COUNT = "correct_count";
	public static final String TEST_SESSION_UNANSWERED_COUNT = "unanswered_count";

	/**
	 * Returns the open database, reopening it if needed
	 */
	private static final SQLiteDatabase getDB() {
		// This reopens when a previous close() left the handle null or closed, so callers never
		// receive a closed database.
		if (mDb == null || !mDb.isOpen())
			mDb = openDatabase();

		return mDb;
	}

	/**
	 * The file is opened by path instead of through the helper, so this path does no version
	 * checks. Those happen only inside createDataBase.
	 */
	private static SQLiteDatabase openDatabase() {
		mDb = SQLiteDatabase.openDatabase(mDBPath + DATABASE_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		return mDb;
	}

	/**
	 * This joins question and test_question and returns one row per test question, holding its id,
	 * its title and whether it was answered correctly.
	 */
	private static final String FETCH_QUESTION_TITLE_SQL = "SELECT "
			+ "q."
			+ QUESTION_ID
			+ ","
			+ "q."
			+ QUESTION_TITLE
			+ ","
			+ "t."
			+ TEST_QUESTION_ANSWERED_CORRECTLY
			+ " FROM question q, test_question t WHERE q._id = t.question_id;";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// mDBPath is derived from the files directory's parent. For example, a files dir of
			// /data/data/pkg/files gives /data/data/pkg/databases/. This reads the static mCtx, so
			// a DBAdapter must have been constructed first. Every getDB call also depends on
			// open() having built this helper, because that is where the path is set.
			mDBPath = mCtx.getFilesDir().getParentFile().getPath()
					+ "/databases/";
		}

		/**
		 * Creates a empty database on the system and rewrites it with your own
		 * database.
		 * */
		public void createDataBase(boolean firstTime) throws IOException {
			// When firstTime is false, checkDataBase is skipped and the asset is always copied
			// over the current file. onUpgrade relies on this to force a fresh copy. When
			// firstTime is true, a copy happens only if no database file could be opened.
			boolean dbExist = firstTime && checkDataBase();
			if (!dbExist) {
				// By calling this method and empty database will be created
				// into the default system path
				// of your application so we are gonna be able to overwrite that
				// database with our database.
				this.getReadableDatabase().close();
				try {
					copyDataBase();
				} catch (IOException e) {
					// The IOException is rethrown as an Error, which is unchecked. It therefore
					// passes straight through the IOException catch in open() and in onUpgrade.
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * Check if the database already exist to avoid re-copying the file each
		 * time you open the application.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;
			try {
				String myPath = mDBPath + DATABASE_NAME;
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				System.out.println("Database is not exist");
			}

			if (checkDB != null) {
				System.out.println("last version " + checkDB.getVersion());
				System.out.println("current version " + DATABASE_VERSION);

				// When the stored user_version is below DATABASE_VERSION, the asset file replaces
				// the local one. Rows written on the device, such as users, test sessions and
				// answers, are replaced along with the questions. Copy failures are only printed,
				// and the method still reports that the database exists.
				if (checkDB.getVersion() < DATABASE_VERSION) {
					try {
						checkDB.close();
						copyDataBase();
						checkDB = SQLiteDatabase.openDatabase(mDBPath + DATABASE_NAME, null,
								SQLiteDatabase.OPEN_READWRITE);
						checkDB.setVersion(DATABASE_VERSION);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				checkDB.close();
				// Returning true stops createDataBase from copying a second time, whether or not
				// the version check above copied.
				return true;
			}

			return false;

		}

		/**
		 * Copies your database from your local assets-folder to the just
		 * created empty database in the system folder, from where it can be
		 * accessed and handled. This is done by transfering bytestream.
		 * */
		private void copyDataBase() throws IOException {

			// Open your local db as the input stream
			InputStream myInput = mCtx.getAssets().open(DATABASE_NAME);

			// Path to the just created empty db
			String outFileName = mDBPath + DATABASE_NAME;

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			if (myInput != null && outFileName != null) {
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}

		/**
		 * This is left empty because the schema and data come from the copied asset, not from SQL
		 * run here.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * Any version change replaces the whole file with the asset copy.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			try {
				createDataBase(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The static handle is closed and cleared together with the helper's own, so the next
		 * getDB opens a fresh connection.
		 */
		@Override
		public synchronized void close() {

			if (mDb != null) {
				mDb.close();
				mDb = null;
			}

			super.close();

		}
	}

	public DBAdapter(Context context) {
		// The context is static, so the most recently constructed adapter's context is the one
		// used for assets and paths.
		mCtx = context;
	}

	public DBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		try {
			mDbHelper.createDataBase(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The database is opened only after the possible copy, so mDb points at the final file.
		openDatabase();
		return this;
	}

	public void close() {
		// Through the helper, this also closes the shared static handle.
		mDbHelper.close();
	}

	/**************************************************************************************************
	 * Insert a new question into the database
	 * 
	 * @return id of the question just inserted
	 **************************************************************************************************/
	public long createQuestion(int type, String name, String title,
			String description, String category, String explanation) {

		// Nothing is inserted when name, title and description are all null or empty. The 0
		// returned then differs from the -1 that insert returns on error.
		if ((name == null || name.length() == 0)
				&& (title == null || title.length() == 0)
				&& (description == null || description.length() == 0))
			return 0;

		ContentValues initialValues = new ContentValues();
		initialValues.put(QUESTION_TYPE, type);
		initialValues.put(QUESTION_NAME, name);
		initialValues.put(QUESTION_TITLE, title);
		initialValues.put(QUESTION_DESCRIPTION, description);
		initialValues.put(QUESTION_CATEGORY, category);
		initialValues.put(QUESTION_REVIEWED, 0);
		initialValues.put(QUESTION_TESTED, 0);
		initialValues.put(QUESTION_EXPLANATION, explanation);

		return getDB().insert(QUESTION_TABLE, null, initialValues);
	}

	/**************************************************************************************************
	 * Deletes the question
	 * 
	 * @param id
	 * @return true if deleted, false otherwise
	 **************************************************************************************************/
	public boolean deleteQuestion(long id) {

		// The id is a long concatenated into the clause, so only a number can appear there.
		return getDB().delete(QUESTION_TABLE, QUESTION_ID + "=" + id, null) > 0;
	}

	/**************************************************************************************************
	 * Retrieve the list of all question categories
	 * 
	 * @return Cursor over all categories
	 **************************************************************************************************/
	public Cursor fetchAllCategories() {

		// Rows are grouped by category with a per-category count. _id is included so the cursor
		// carries the id column that CursorAdapter needs. With GROUP BY, its value comes from one
		// row of each group.
		return getDB().query(QUESTION_TABLE,
				new String[] { QUESTION_ID, QUESTION_CATEGORY,
						"COUNT(" + QUESTION_CATEGORY + ")" }, null, null,
				QUESTION_CATEGORY, null, null);
	}

	/**************************************************************************************************
	 * Returns a Cursor over all question in the database
	 * 
	 * @return Cursor over all questions
	 **************************************************************************************************/
	public Cursor fetchAllQuestions() {

		return getDB().query(
				QUESTION_TABLE,
				new String[] { QUESTION_ID, QUESTION_TYPE, QUESTION_NAME,
						QUESTION_TITLE, QUESTION_DESCRIPTION,
						QUESTION_CATEGORY, QUESTION_REVIEWED, QUESTION_TESTED,
						QUESTION_EXPLANATION }, null, null, null, null, null);
	}

	/**
	 * The category is passed as a bound argument, so any string value is matched literally.
	 */
	public Cursor fetchQuestions(String category) {
		return getDB().query(
				QUESTION_TABLE,
				new String[] { QUESTION_ID, QUESTION_TYPE, QUESTION_NAME,
						QUESTION_TITLE, QUESTION_DESCRIPTION,
						QUESTION_CATEGORY, QUESTION_REVIEWED, QUESTION_TESTED,
						QUESTION_EXPLANATION }, QUESTION_CATEGORY + " = ? ",
				new String[] { category }, null, null, null);
	}

	public Cursor fetchAllQuestionsForTest() throws SQLException {
		return getDB().rawQuery(FETCH_QUESTION_TITLE_SQL, null);
	}

	/**************************************************************************************************
	 * Returns a Cursor at the row of the specified id
	 * 
	 * @param id
	 * @return Cursor positioned to matching question, if found
	 **************************************************************************************************/
	public Cursor fetchQuestion(long id) throws SQLException {

		Cursor questions = getDB().query(
				true,
				QUESTION_TABLE,
				new String[] { QUESTION_ID, QUESTION_TYPE, QUESTION_NAME,
						QUESTION_TITLE, QUESTION_DESCRIPTION,
						QUESTION_CATEGORY, QUESTION_REVIEWED, QUESTION_TESTED,
						QUESTION_EXPLANATION }, QUESTION_ID + "=" + id, null,
				null, null, null, null);
		// The cursor is moved to the first row only when a row matched. Callers must check
		// getCount before reading.
		if (questions != null && questions.getCount() > 0) {
			questions.moveToFirst();
		}
		return questions;
	}

	/**************************************************************************************************
	 * @param type
	 * @param name
	 * @param title
	 * @param description
	 * @param category
	 * @param reviewed
	 * @return
	 **************************************************************************************************/
	public boolean updateQuestion(long questionId, int type, String name,
			String title, String description, String category, int reviewed,
			int tested, String explanation) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(QUESTION_TYPE, type);
		initialValues.put(QUESTION_NAME, name);
		initialValues.put(QUESTION_TITLE, title);
		initialValues.put(QUESTION_DESCRIPTION, description);
		initialValues.put(QUESTION_CATEGORY, category);
		initialValues.put(QUESTION_REVIEWED, reviewed);
		initialValues.put(QUESTION_TESTED, tested);
		initialValues.put(QUESTION_EXPLANATION, explanation);

		return getDB().update(QUESTION_TABLE, initialValues,
				QUESTION_ID + "=" + questionId, null) > 0;
	}

	public boolean markQuestionReviewed(long questionId, int reviewed) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(QUESTION_REVIEWED, reviewed);

		return getDB().update(QUESTION_TABLE, initialValues,
				QUESTION_ID + "=" + questionId, null) > 0;
	}

	public boolean markQuestionTested(long questionId, int tested) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(QUESTION_TESTED, tested);

		return getDB().update(QUESTION_TABLE, initialValues,
				QUESTION_ID + "=" + questionId, null) > 0;
	}

	/**************************************************************************************************
	 * Inserts the image into the database
	 * 
	 * @param questionId
	 * @param source
	 * @return id of the inserted image
	 **************************************************************************************************/
	public long createImage(long questionId, String source) {

		if (source == null || source.length() == 0)
			return 0;

		ContentValues initialValues = new ContentValues();
		initialValues.put(IMAGE_QUESTION_ID, questionId);
		initialValues.put(IMAGE_SOURCE, source);

		return getDB().insert(IMAGE_TABLE, null, initialValues);
	}

	/**************************************************************************************************
	 * Deletes the image
	 * 
	 * @param id
	 * @return true if deleted, false otherwise
	 **************************************************************************************************/
	public boolean deleteImage(long id) {

		return getDB().delete(IMAGE_TABLE, IMAGE_ID + "=" + id, null) > 0;
	}

	public Cursor getAppName() {

		return getDB().query(APP_INFO_TABLE,
				new String[] { APP_INFO_APP_ID, APP_INFO_APP_NAME }, null, null,
				null, null, null);
	}

	/**************************************************************************************************
	 * Returns a Cursor over all images in the database
	 * 
	 * @return Cursor over all images
	 **************************************************************************************************/
	public Cursor fetchAllImages() {

		return getDB().query(IMAGE_TABLE,
				new String[] { IMAGE_ID, IMAGE_QUESTION_ID, IMAGE_SOURCE },
				null, null, null, null, null);
	}

	/**************************************************************************************************
	 * Returns a Cursor at the row of the specified id
	 * 
	 * @param id
	 * @return Cursor positioned to matching image, if found
	 **************************************************************************************************/
	public Cursor fetchImage(long id) throws SQLException {

		Cursor images = getDB().query(true, IMAGE_TABLE,
				new String[] { IMAGE_ID, IMAGE_QUESTION_ID, IMAGE_SOURCE },
				IMAGE_ID + "=" + id, null, null, null, null, null);

		if (images != null && images.getCount() > 0) {
			images.moveToFirst();
		}

		return images;
	}

	/**************************************************************************************************
	 * Finds the images of the specified question
	 * 
	 * @param questionId
	 * @return Cursor over the matching images
	 * @throws SQLException
	 **************************************************************************************************/
	public Cursor fetchImages(long questionId) throws SQLException {

		return getDB().query(
				true,
				IMAGE_TABLE,
				new String[] { IMAGE_ID, IMAGE_QUESTION_ID, IMAGE_SOURCE },
				IMAGE_QUESTION_ID + "=" + questionId, null, null, null, null,
				null);
	}

	/**************************************************************************************************
	 * @param questionId
	 * @param source
	 * @return
	 **************************************************************************************************/
	public boolean updateImage(long imageId, long questionId, String source) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(IMAGE_QUESTION_ID, questionId);
		initialValues.put(IMAGE_SOURCE, source);

		return getDB()
				.update(IMAGE_TABLE, initialValues, IMAGE_ID + "=" + imageId,
						null) > 0;
	}

	/**************************************************************************************************
	 * Inserts a new choices into the database
	 * 
	 * @param questionId
	 * @param name
	 * @param description
	 * @param answer
	 * @return id of the inserted choices
	 **************************************************************************************************/
	public long createChoice(long questionId, String name, String description,
			int answer) {

		if ((name == null || name.length() == 0)
				&& (description == null || description.length() == 0))
			return 0;

		ContentValues initialValues = new ContentValues();
		initialValues.put(CHOICE_QUESTION_ID, questionId);
		initialValues.put(CHOICE_NAME, name);
		initialValues.put(CHOICE_DESCRIPTION, description);
		initialValues.put(CHOICE_ANSWER, answer);

		return getDB().insert(CHOICE_TABLE, null, initialValues);
	}

	/**************************************************************************************************
	 * Deletes a choices
	 * 
	 * @param id
	 * @return true if deleted, false otherwise
	 **************************************************************************************************/
	public boolean deleteChoice(long id) {

		return getDB().delete(CHOICE_TABLE, CHOICE_ID + "=" + id, null) > 0;
	}

	/**************************************************************************************************
	 * Returns a Cursor over all choices in the database
	 * 
	 * @return Cursor over all choices
	 **************************************************************************************************/
	public Cursor fetchAllChoices() {

		return getDB().query(
				CHOICE_TABLE,
				new String[] { CHOICE_ID, CHOICE_QUESTION_ID, CHOICE_NAME,
						CHOICE_DESCRIPTION, CHOICE_ANSWER }, null, null, null,
				null, null);
	}

	/**************************************************************************************************
	 * Returns a Cursor over the choices of the given question
	 * 
	 * @param questionId
	 * @return Cursor over the matching choices
	 * @throws SQLException
	 **************************************************************************************************/
	public Cursor fetchChoices(long questionId) throws SQLException {

		Cursor choices = getDB().query(
				true,
				CHOICE_TABLE,
				new String[] { CHOICE_ID, CHOICE_QUESTION_ID, CHOICE_NAME,
						CHOICE_DESCRIPTION, CHOICE_ANSWER },
				CHOICE_QUESTION_ID + "=" + questionId, null, null, null, null,
				null);

		return choices;
	}

	public ArrayList<Choice> getChoiceList(long questionId) {
		ArrayList<Choice> choiceList = new ArrayList<Choice>();
		Cursor cursor = this.fetchChoices(questionId);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(CHOICE_ID));
			String name = cursor.getString(cursor
					.getColumnIndexOrThrow(CHOICE_NAME));
			String description = cursor.getString(cursor
					.getColumnIndexOrThrow(CHOICE_DESCRIPTION));
			int answer = cursor.getInt(cursor
					.getColumnIndexOrThrow(CHOICE_ANSWER));
			Choice c = new Choice(id, name, description, answer, false);
			choiceList.add(c);
		}
		cursor.close();
		// The order follows Choice's compareTo, not the database order.
		Collections.sort(choiceList);
		return choiceList;
	}

	/**************************************************************************************************
	 * Returns a Cursor positioned at the choice that matches the given id
	 * 
	 * @param id
	 * @return Cursor positioned to matching choice, if found
	 * @throws SQLException
	 **************************************************************************************************/
	public Cursor fetchChoice(long id) throws SQLException {

		Cursor choices = getDB().query(
				true,
				CHOICE_TABLE,
				new String[] { CHOICE_ID, CHOICE_QUESTION_ID, CHOICE_NAME,
						CHOICE_DESCRIPTION, CHOICE_ANSWER }, CHOICE_ID + "=" + id, null,
				null, null, null, null);
		if (choices != null && choices.getCount() > 0) {
			choices.moveToFirst();
		}
		return choices;
	}

	/**************************************************************************************************
	 * Update choices
	 * 
	 * @param choiceId
	 * @param questionId
	 * @param name
	 * @param description
	 * @param answer
	 * @return true if successfully updated, false otherwise
	 **************************************************************************************************/
	public boolean updateChoice(long choiceId, long questionId, String name,
			String description, int answer) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CHOICE_QUESTION_ID, questionId);
		initialValues.put(CHOICE_NAME, name);
		initialValues.put(CHOICE_DESCRIPTION, description);
		initialValues.put(CHOICE_ANSWER, answer);

		return getDB().update(CHOICE_TABLE, initialValues, CHOICE_ID + "=" + choiceId,
				null) > 0;
	}

	public long createUser(String username, String password, String firstname,
			String lastname) {

		if (username == null || username.length() == 0)
			return 0;

		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_USERNAME, username);
		initialValues.put(USER_PASSWORD, password);
		initialValues.put(USER_FIRSTNAME, firstname);
		initialValues.put(USER_LASTNAME, lastname);

		return getDB().insert(USER_TABLE, null, initialValues);
	}

	/**************************************************************************************************
	 * Deletes the user
	 * 
	 * @param id
	 * @return true if deleted, false otherwise
	 **************************************************************************************************/
	public boolean deleteUser(long id) {

		return getDB().delete(USER_TABLE, USER_ID + "=" + id, null) > 0;
	}

	/**************************************************************************************************
	 * Returns a Cursor over all users in the database
	 * 
	 * @return Cursor over all users
	 **************************************************************************************************/
	public Cursor fetchAllUsers() {

		return getDB().query(USER_TABLE,
				new String[] { USER_ID, USER_PASSWORD, USER_FIRSTNAME, USER_LASTNAME },
				null, null, null, null, null);
	}

	/**************************************************************************************************
	 * Returns a Cursor at the row of the specified id
	 * 
	 * @param id
	 * @return Cursor positioned to matching user, if found
	 **************************************************************************************************/
	public Cursor fetchUser(long id) throws SQLException {

		Cursor users = getDB().query(true, USER_TABLE,
				new String[] { USER_ID, USER_PASSWORD, USER_FIRSTNAME, USER_LASTNAME },
				USER_ID + "=" + id, null, null, null, null, null);
		if (users != null && users.getCount() > 0) {
			users.moveToFirst();
		}
		return users;
	}

	/**************************************************************************************************
	 * @param username
	 * @param firstname
	 * @param lastname
	 * @return
	 **************************************************************************************************/
	public boolean updateUser(long userId, String username, String password,
			String firstname, String lastname) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_USERNAME, username);
		initialValues.put(USER_PASSWORD, password);
		initialValues.put(USER_FIRSTNAME, firstname);
		initialValues.put(USER_LASTNAME, lastname);

		return getDB().update(USER_TABLE, initialValues,
				USER_ID + "=" + userId, null) > 0;
	}

	/**************************************************************************************************
	 * Creates the application name in the database
	 * 
	 * @param applicationName
	 * @return 0, if no application name was set, otherwise the id of the
	 *         inserted row
	 **************************************************************************************************/
	public long createAppInfo(String applicationName) {

		if (applicationName == null || applicationName.length() == 0)
			return 0;

		ContentValues initialValues = new ContentValues();
		initialValues.put(APP_INFO_APP_NAME, applicationName);

		return getDB().insert(APP_INFO_TABLE, null, initialValues);
	}

	/**************************************************************************************************
	 * Deletes the application name as specified by the id
	 * 
	 * @param id
	 * @return true if application name was deleted, false otherwise
	 **************************************************************************************************/
	public boolean deleteAppInfo(long id) {

		return getDB().delete(APP_INFO_TABLE, APP_INFO_APP_ID + "=" + id, null) > 0;
	}

	public Cursor fetchAppInfo() {

		Cursor cursor = getDB().query(APP_INFO_TABLE,
				new String[] { APP_INFO_APP_ID, APP_INFO_APP_NAME }, null,
				null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**************************************************************************************************
	 * Update application name
	 * 
	 * @param id
	 * @param applicationName
	 * @return true if application name was successfully updated, false
	 *         otherwise
	 **************************************************************************************************/
	public boolean updateAppInfo(long id, String applicationName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(APP_INFO_APP_NAME, applicationName);

		return getDB().update(APP_INFO_TABLE, initialValues,
				APP_INFO_APP_ID + "=" + id, null) > 0;
	}

	private ArrayList<Long> fetchAllQuestionIds() {
		ArrayList<Long> questionIds = new ArrayList<Long>();
		Cursor cursor = getDB().query(QUESTION_TABLE,
				new String[] { QUESTION_ID }, null, null, null, null, null);
		long questionId;
		while (cursor.moveToNext()) {
			questionId = cursor.getLong(cursor
					.getColumnIndexOrThrow(QUESTION_ID));
			questionIds.add(questionId);
		}
		cursor.close();
		return questionIds;
	}

	public ArrayList<Long> fetchQuestionIds(String category) {
		ArrayList<Long> questionIds = new ArrayList<Long>();
		Cursor cursor = getDB().query(QUESTION_TABLE,
				new String[] { QUESTION_ID }, QUESTION_CATEGORY + " = ?",
				new String[] { category }, null, null, null);
		long questionId;
		while (cursor.moveToNext()) {
			questionId = cursor.getLong(cursor
					.getColumnIndexOrThrow(QUESTION_ID));
			questionIds.add(questionId);
		}
		cursor.close();
		return questionIds;
	}

	/**
	 * One placeholder is built per category and values are bound rather than concatenated. For
	 * example, three categories give "category IN (?, ?, ?)" with three selection args.
	 * randomTestQuestions only calls this with a non-empty list.
	 */
	public ArrayList<Long> fetchQuestionIds(ArrayList<String> categories) {
		String[] selectionArgs = new String[categories.size()];
		String sqlCategories = "";
		for (int i = 0; i < categories.size(); i++) {
			sqlCategories += sqlCategories.length() == 0 ? "?" : ", ?";
			selectionArgs[i] = categories.get(i);
		}

		ArrayList<Long> questionIds = new ArrayList<Long>();
		Cursor cursor = getDB().query(QUESTION_TABLE,
				new String[] { QUESTION_ID },
				QUESTION_CATEGORY + " IN (" + sqlCategories + ")",
				selectionArgs, null, null, null);
		long questionId;
		while (cursor.moveToNext()) {
			questionId = cursor.getLong(cursor
					.getColumnIndexOrThrow(QUESTION_ID));
			questionIds.add(questionId);
		}
		cursor.close();
		return questionIds;
	}

	/**
	 * This creates one test_answer row per choice of the question. user_answer starts at 0 and
	 * correct_answer is copied from the choice's answer flag. gradeQuestion and checkIfAnswered
	 * depend on these rows existing.
	 */
	public void createTestItem(long questionId) throws SQLException {
		Cursor mCursor = fetchChoices(questionId);
		long choiceId;
		int correctAnswer;
		while (mCursor.moveToNext()) {
			choiceId = mCursor.getLong(mCursor
					.getColumnIndexOrThrow(DBAdapter.CHOICE_ID));
			correctAnswer = mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DBAdapter.CHOICE_ANSWER));

			createTestAnswer(questionId, choiceId, Constants.CHOICE_UNSELECTED, correctAnswer);
		}

		mCursor.close();
	}

	/**
	 * This picks up to requestedQuestionCount distinct questions at random, from the given
	 * categories or from all questions. For example, asking for 10 when only 7 match inserts 7 and
	 * returns 7. Only test_question rows are inserted here; answer rows come from createTestItem.
	 */
	public int randomTestQuestions(int requestedQuestionCount,
			ArrayList<String> categories) {
		ArrayList<Long> questionList;
		if (categories != null && categories.size() > 0) {
			questionList = this.fetchQuestionIds(categories);
		} else {
			questionList = this.fetchAllQuestionIds();
		}
		if (requestedQuestionCount > questionList.size()) {
			requestedQuestionCount = questionList.size();
		}
		int testQuestionCount = 0;
		// All inserts share one transaction, so either every picked question is stored or none is.
		getDB().beginTransaction();
		try {
			int random;
			while (testQuestionCount < requestedQuestionCount) {
				// Because of the clamp above, the list still holds at least as many ids as picks
				// remain, so this check always holds.
				if (questionList.size() > 0) {
					random = RAND.nextInt(questionList.size());

					long randomQuestionId = questionList.get(random);

					// random is an int, so this calls remove by index, not remove(Object).
					// Removing the picked id is what keeps picks from repeating.
					questionList.remove(random);
					createTestQuestion(randomQuestionId);
				}
				testQuestionCount++;
			}
			getDB().setTransactionSuccessful();
		} catch (Exception e) {
			// On failure the transaction is rolled back in finally, but the clamped count is still
			// returned.
			Log.e("Transaction error: ", e.getMessage());
		} finally {
			getDB().endTransaction();
		}
		
		// This is the clamped count, not a count of rows actually inserted.
		return requestedQuestionCount;
	}

	/***************************************************************************
	 * CRUD Test Session Methods ***************************************************************************
	 */

	/**
	 * Create Test Session
	 * 
	 * @param duration
	 * @param totalQuestions
	 * @param testQuestionIndex
	 * @return
	 */
	public long createTestSession(String categories, int duration,
			int totalQuestions, int testQuestionIndex) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TEST_SESSION_CATEGORIES, categories);
		initialValues.put(TEST_SESSION_DURATION, duration);
		initialValues.put(TEST_SESSION_TOTAL_QUESTIONS, totalQuestions);
		initialValues.put(TEST_SESSION_QUESTION_INDEX, testQuestionIndex);
		// A new session starts with its full duration left.
		initialValues.put(TEST_SESSION_TIME_LEFT, duration);
		initialValues.put(TEST_SESSION_FINISHED, 0);

		return getDB().insert(TEST_SESSION_TABLE, null, initialValues);
	}

	/**
	 * Update test session
	 * 
	 * @param testSessionId
	 * @param duration
	 * @param totalQuestions
	 * @param testQuestionIndex
	 * @return
	 */
	public boolean updateTestSession(long testSessionId, String categories,
			int duration, int totalQuestions, int testQuestionIndex) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TEST_SESSION_CATEGORIES, categories);
		initialValues.put(TEST_SESSION_DURATION, duration);
		initialValues.put(TEST_SESSION_TOTAL_QUESTIONS, totalQuestions);
		initialValues.put(TEST_SESSION_QUESTION_INDEX, testQuestionIndex);

		return getDB().update(TEST_SESSION_TABLE, initialValues,
				TEST_SESSION_ID + "=" + testSessionId, null) > 0;
	}

	/**
	 * Update the current question index
	 * 
	 * @param testSessionQuestionIndex
	 * @return
	 */
	public boolean updateTestSession(int testSessionQuestionIndex) {
		boolean result = false;
		// The session methods assume a single session row and act on the first one returned. An id
		// of 0 means no session exists, and nothing is updated.
		long testSessionId = fetchTestSessionId();
		if (testSessionId > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TEST_SESSION_QUESTION_INDEX,
					testSessionQuestionIndex);

			// This gives the same result as updateTestQuestionIndex.
			result = getDB().update(TEST_SESSION_TABLE, initialValues,
					TEST_SESSION_ID + "=" + testSessionId, null) > 0;
		}

		return result;
	}

	/**
	 * Update the current question index
	 * 
	 * @param newQuestionIndex
	 * @return
	 */
	public boolean updateTestQuestionIndex(int newQuestionIndex) {
		boolean result = false;
		long testSessionId = fetchTestSessionId();
		if (testSessionId > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TEST_SESSION_QUESTION_INDEX, newQuestionIndex);

			result = getDB().update(TEST_SESSION_TABLE, initialValues,
					TEST_SESSION_ID + "=" + testSessionId, null) > 0;
		}

		return result;
	}

	/**
	 * Update test session time left
	 * 
	 * @param testSessionTimeLeft
	 * @return
	 */
	public boolean updateTestTimeLeft(int testSessionTimeLeft) {
		boolean result = false;
		long testSessionId = fetchTestSessionId();
		if (testSessionId > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TEST_SESSION_TIME_LEFT, testSessionTimeLeft);

			result = getDB().update(TEST_SESSION_TABLE, initialValues,
					TEST_SESSION_ID + "=" + testSessionId, null) > 0;
		}

		return result;
	}

	/**
	 * Get the total question count stored in the test session table.
	 * 
	 * @param test_session_id
	 * @return
	 */
	public int getTotalQuestion(long test_session_id) {
		// This reads every session row and keeps the value of the last one, or 0 when the table is
		// empty. The id argument is not part of the query.
		Cursor c = getDB().query(TEST_SESSION_TABLE,
				new String[] { TEST_SESSION_TOTAL_QUESTIONS }, null, null, null,
				null, null);
		int total = 0;
		while (c.moveToNext()) {
			total = c.getInt(0);
		}
		c.close();
		return total;
	}

	/**
	 * This counts test_question rows whose answered_correctly is 1, across the whole test_question
	 * table. The argument is not part of the query.
	 */
	public int getCorrectAnswers(long testSessionId) {
		int correctAnswers = 0;
		Cursor mCursor = fetchAllTestQuestions();
		boolean answeredCorrectly;
		while (mCursor.moveToNext()) {
			answeredCorrectly = mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_QUESTION_ANSWERED_CORRECTLY)) == 1;

			if (answeredCorrectly) {
				correctAnswers++;
			}
		}

		mCursor.close();
		return correctAnswers;
	}

	/**
	 * This stores the score and marks the session finished in a single update.
	 */
	public boolean updateGradedTest(int correctAnswers) {
		boolean result = false;
		long testSessionId = fetchTestSessionId();
		if (testSessionId > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TEST_SESSION_CORRECT_COUNT, correctAnswers);
			initialValues.put(TEST_SESSION_FINISHED, 1);

			result = getDB().update(TEST_SESSION_TABLE, initialValues,
					TEST_SESSION_ID + "=" + testSessionId, null) > 0;
		}

		return result;
	}

	/**
	 * Deletes current test session
	 * 
	 * @return
	 */
	public boolean deleteTestSession() {

		// This deletes every session row, matching the assumption that only one session exists.
		return getDB().delete(TEST_SESSION_TABLE, null, null) > 0;
	}

	/**
	 * Deletes test session as specified by id
	 * 
	 * @param testSessionId
	 * @return
	 */
	public boolean deleteTestSession(long testSessionId) {

		return getDB()
				.delete(TEST_SESSION_TABLE, TEST_SESSION_ID + "=" + testSessionId, null) > 0;
	}

	/**
	 * Returns all test sessions in the database.
	 * 
	 * @return
	 */
	public Cursor fetchTestSession() {

		return getDB().query(
				TEST_SESSION_TABLE,
				new String[] { TEST_SESSION_ID, TEST_SESSION_CATEGORIES,
						TEST_SESSION_DURATION, TEST_SESSION_TOTAL_QUESTIONS,
						TEST_SESSION_QUESTION_INDEX, TEST_SESSION_TIME_LEFT,
						TEST_SESSION_CORRECT_COUNT,
						TEST_SESSION_UNANSWERED_COUNT, TEST_SESSION_FINISHED },
				null, null, null, null, null);
	}

	public TestSession fetchTestSessionDetails() {
		TestSession res = null;

		Cursor mCursor = fetchTestSession();
		// This returns null when there is no session. Only the first row is read, and categories,
		// counts and the finished flag are not copied into the result.
		if (mCursor != null && mCursor.moveToFirst()) {
			res = new TestSession();
			res.setId(mCursor.getLong(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_ID)));
			res.setDuration(mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_DURATION)));
			res.setTimeLeft(mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_TIME_LEFT)));
			res.setQuestionIndex(mCursor
					.getInt(mCursor
							.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_QUESTION_INDEX)));
			res.setTotalQuestions(mCursor
					.getInt(mCursor
							.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_TOTAL_QUESTIONS)));
		}
		mCursor.close();
		return res;
	}

	/**
	 * Obtain the id of the first test session in the database, or 0 if there
	 * is none.
	 * 
	 * @return
	 */
	public long fetchTestSessionId() {
		long testSessionId = 0;
		Cursor mCursor = getDB().query(TEST_SESSION_TABLE,
				new String[] { TEST_SESSION_ID }, null, null, null, null, null);
		// There is no ORDER BY, so "first" is whatever row SQLite returns first.
		if (mCursor != null && mCursor.moveToFirst()) {
			testSessionId = mCursor.getLong(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_SESSION_ID));
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return testSessionId;
	}

	/***************************************************************************
	 * CRUD Test Question Methods
	 * ***************************************************************************
	 */

	public long createTestQuestion(long questionId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TEST_QUESTION_QUESTION_ID, questionId);
		// New test questions start unanswered and not correct. updateTestQuestion changes these
		// flags later.
		initialValues.put(TEST_QUESTION_ANSWERED, 0);
		initialValues.put(TEST_QUESTION_ANSWERED_CORRECTLY, 0);

		return getDB().insert(TEST_QUESTION_TABLE, null, initialValues);
	}

	/**
	 * This recomputes the grade from test_answer and stores it. The update is keyed by
	 * question_id, so every test_question row for that question changes.
	 */
	public boolean updateTestQuestion(long questionId) {
		GradedQuestion result = gradeQuestion(questionId);

		ContentValues initialValues = new ContentValues();
		initialValues.put(TEST_QUESTION_ANSWERED_CORRECTLY,
				(result.isAnsweredCorrectly() ? 1 : 0));

		return getDB().update(TEST_QUESTION_TABLE, initialValues,
				TEST_QUESTION_QUESTION_ID + "=" + questionId, null) > 0;
	}

	/**
	 * This flag is stored separately from the grade, which updateTestQuestion(long) sets.
	 */
	public boolean updateTestQuestion(long questionId, boolean answered) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TEST_QUESTION_ANSWERED, (answered ? 1 : 0));

		return getDB().update(TEST_QUESTION_TABLE, initialValues,
				TEST_QUESTION_QUESTION_ID + "=" + questionId, null) > 0;
	}

	public boolean deleteTestQuestions() {

		return getDB().delete(TEST_QUESTION_TABLE, null, null) > 0;
	}

	public Cursor fetchAllTestQuestions() {

		return getDB().query(
				TEST_QUESTION_TABLE,
				new String[] { TEST_QUESTION_ID, TEST_QUESTION_QUESTION_ID,
						TEST_QUESTION_ANSWERED,
						TEST_QUESTION_ANSWERED_CORRECTLY }, null, null, null, null,
				null);
	}

	/**************************************************************************************************
	 * Returns a Cursor at the row of the specified id
	 * 
	 * @param id
	 * @return Cursor positioned to matching test question, if found
	 **************************************************************************************************/
	public Cursor fetchTestQuestion(long id) throws SQLException {

		Cursor testQuestion = getDB().query(
				true,
				TEST_QUESTION_TABLE,
				new String[] { TEST_QUESTION_ID, TEST_QUESTION_QUESTION_ID,
						TEST_QUESTION_ANSWERED,
						TEST_QUESTION_ANSWERED_CORRECTLY }, TEST_QUESTION_ID + "=" + id,
				null, null, null, null, null);

		if (testQuestion != null && testQuestion.getCount() > 0) {
			testQuestion.moveToFirst();
		}
		return testQuestion;
	}

	/**************************************************************************************************
	 * Checks if the test question is answered
	 * 
	 * @param questionId
	 * @return true question was answered, false otherwise
	 **************************************************************************************************/
	public boolean checkIfAnswered(long questionId) {
		Cursor mCursor = fetchTestAnswers(questionId);

		int userAnswer;
		// This returns true on the first selected choice, closing the cursor before leaving the
		// loop.
		while (mCursor != null && mCursor.moveToNext()) {
			userAnswer = mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_ANSWER_USER_ANSWER));
			if (userAnswer == Constants.CHOICE_SELECTED) {
				mCursor.close();
				return true;
			}
		}
		mCursor.close();
		return false;
	}

	/**
	 * A question counts as answered if any choice has user_answer 1. It is correct only if every
	 * choice row has user_answer equal to correct_answer. With choices A to D and only B correct,
	 * picking just B matches 4 of 4 and is correct. Picking B and C matches 3 of 4 and is wrong. A
	 * question with no answer rows is never answered, so it is never correct.
	 */
	public GradedQuestion gradeQuestion(long questionId) {
		GradedQuestion result = new GradedQuestion(questionId);

		Cursor mCursor = fetchTestAnswers(questionId);
		int userAnswer, correctAnswer;
		int correctCount = 0;
		while (mCursor != null && mCursor.moveToNext()) {
			userAnswer = mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_ANSWER_USER_ANSWER));
			correctAnswer = mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DBAdapter.TEST_ANSWER_CORRECT_ANSWER));

			if (userAnswer == Constants.CHOICE_SELECTED)
				result.setAnswered(true);

			// Unselected wrong choices count too, since 0 equals 0. That is why every row, not
			// just the selected ones, must match.
			if (userAnswer == correctAnswer)
				correctCount++;
		}

		// getCount is the total number of choice rows, independent of how far the loop moved the
		// cursor. It must be read before close.
		int choiceCount = mCursor.getCount();
		mCursor.close();

		if (result.isAnswered() && correctCount == choiceCount)
			result.setAnsweredCorrectly(true);

		return result;
	}

	/***************************************************************************
	 * CRUD Test Answer Methods
	 * ***************************************************************************
	 */

	public long createTestAnswer(long questionId, long choiceId, int userAnswer,
			int correctAnswer) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TEST_ANSWER_QUESTION_ID, questionId);
		initialValues.put(TEST_ANSWER_CHOICE_ID, choiceId);
		initialValues.put(TEST_ANSWER_USER_ANSWER, userAnswer);
		initialValues.put(TEST_ANSWER_CORRECT_ANSWER, correctAnswer);

		return getDB().insert(TEST_ANSWER_TABLE, null, initialValues);
	}

	public boolean deleteTestAnswers() {

		return getDB().delete(TEST_ANSWER_TABLE, null, null) > 0;
	}

	public Cursor fetchAllTestAnswers() {

		return getDB().query(
				TEST_ANSWER_TABLE,
				new String[] { TEST_ANSWER_ID, TEST_ANSWER_QUESTION_ID,
						TEST_ANSWER_CHOICE_ID, TEST_ANSWER_USER_ANSWER,
						TEST_ANSWER_CORRECT_ANSWER }, null, null, null, null, null);
	}

	/**
	 * This counts rows where the two columns match and compares that with all rows for the
	 * question. Unlike gradeQuestion, it does not require any choice to be selected. Zero rows
	 * gives 0 == 0, which is true.
	 */
	public boolean checkIfQuestionAnsweredCorrectly(long questionId) {
		Cursor cursor = getDB().query(TEST_ANSWER_TABLE,
				new String[] { TEST_ANSWER_ID },
				TEST_ANSWER_QUESTION_ID + "=" + questionId, null, null, null, null);
		int numberOfAnswers = cursor.getCount();
		cursor.close();

		Cursor correctCursor = getDB().query(
				TEST_ANSWER_TABLE,
				new String[] { TEST_ANSWER_ID, TEST_ANSWER_QUESTION_ID,
						TEST_ANSWER_CHOICE_ID, TEST_ANSWER_USER_ANSWER,
						TEST_ANSWER_CORRECT_ANSWER },
				TEST_ANSWER_QUESTION_ID + "=" + questionId + " AND "
						+ TEST_ANSWER_USER_ANSWER + "="
						+ TEST_ANSWER_CORRECT_ANSWER, null, null, null, null);

		int correctAnswers = correctCursor.getCount();
		correctCursor.close();

		return correctAnswers == numberOfAnswers;
	}

	public Cursor fetchTestAnswers(long questionId) {

		return getDB().query(
				TEST_ANSWER_TABLE,
				new String[] { TEST_ANSWER_ID, TEST_ANSWER_QUESTION_ID,
						TEST_ANSWER_CHOICE_ID, TEST_ANSWER_USER_ANSWER,
						TEST_ANSWER_CORRECT_ANSWER }, TEST_ANSWER_QUESTION_ID + "=" + questionId,
				null, null, null, null);
	}

	public Cursor fetchTestAnswerByChoiceId(long choiceId) throws SQLException {
		Cursor mCursor = getDB().query(true, TEST_ANSWER_TABLE, new String[] {
				TEST_ANSWER_ID, TEST_ANSWER_QUESTION_ID, TEST_ANSWER_CHOICE_ID,
				TEST_ANSWER_USER_ANSWER, TEST_ANSWER_CORRECT_ANSWER },
				TEST_ANSWER_CHOICE_ID + "=" + choiceId, null, null, null, null,
				null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * This resets the selection on every choice of the question. It lets a caller clear the old
	 * pick before marking a new one with updateTestAnswer.
	 */
	public boolean clearTestAnswers(long questionId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TEST_ANSWER_USER_ANSWER, Constants.CHOICE_UNSELECTED);

		return getDB().update(TEST_ANSWER_TABLE, initialValues,
				TEST_ANSWER_QUESTION_ID + "=" + questionId, null) > 0;
	}

	/**
	 * This is keyed by choice id. Every test_answer row for that choice is updated.
	 */
	public boolean updateTestAnswer(long choiceId, int userAnswer) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(TEST_ANSWER_USER_ANSWER, userAnswer);

		return getDB()
				.update(TEST_ANSWER_TABLE, initialValues, TEST_ANSWER_CHOICE_ID+"="+choiceId, null) > 0;
	}
}
