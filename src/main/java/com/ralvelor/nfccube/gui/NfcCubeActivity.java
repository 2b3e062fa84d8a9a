/*
 * Hosts a navigation drawer of screens and handles NFC tags according to a mode kept in the shared
 * application object. switchFragment sets that mode and swaps the shown fragment. resolveIntent
 * later reads the mode and hands each discovered tag to a read or write handler. The handlers
 * check the tag's NDEF type and throw typed exceptions, which become toasts. Type 2 tags get
 * one-shot background writes. Type 4 tags get a long-running task that holds the connection open,
 * rewrites when the last id changes, and reads back when the mode turns to history. Foreground
 * dispatch runs only between onResume and onPause, so tags reach this activity only while it is
 * visible.
 */
package com.ralvelor.nfccube.gui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvelor.nfccube.NfcCube;
import com.ralvelor.nfccube.R;
import com.ralvelor.nfccube.exceptions.WrongTagException;
import com.ralvelor.nfccube.exceptions.WrongTagExceptionT2;
import com.ralvelor.nfccube.exceptions.WrongTagExceptionT4;
import com.ralvelor.nfccube.lamp.LampException;

import java.io.IOException;
import java.util.Arrays;

public class NfcCubeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag used by the activity and by all three inner tasks.
     */
    private static final String TAG = NfcCubeActivity.class.getSimpleName();

    /**
     * Each constant serves both as the fragment tag and as the back stack entry name;
     * nfcReadHistoryParse finds the history screen through FRAG_COLOR_HISTORY.
     */
    public static final String FRAG_COLOR_HISTORY = "color_history";
    public static final String FRAG_COLOR_PALETTE = "color_palette";
    public static final String FRAG_COLOR_SET = "color_tags";
    public static final String FRAG_PARING_BLUETOOTH = "paring_bluetooth";
    public static final String FRAG_PARING_WIFI = "paring_wifi";
    public static final String FRAG_MOOD = "mood";
    public static final String FRAG_ACCESS = "access";

    /**
     * Built once in onCreate and used every time foreground dispatch is enabled in onResume.
     */
    private NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;
    private IntentFilter[] mNfcIntentFilters;
    private String[][] mNfcTechList;
    private NfcCube mNfcCube;
    /**
     * Holds only tasks started for type 4 tags, so a later tag can tell whether such a task is
     * still running; the one-shot type 2 and format tasks are never stored.
     */
    private AsyncTask<Ndef, NdefMessage, Void> mCurrentAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set up activity view
        setContentView(R.layout.activity_nfcengagement);

        // set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set up navigation drawer
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag reach the running instance through
        // onNewIntent instead of starting a new activity.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // set NDEF filter
        IntentFilter ndefDetect = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // MIME_TYPE is a static constant, so it is already set here even though it is declared
            // further down.
            ndefDetect.addDataType(MIME_TYPE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME string is fixed, so a parse failure is treated as a programming error
            // rather than a runtime condition.
            throw new RuntimeException("fail", e);
        }
        // The first filter matches only NDEF messages of this app's MIME type; the other two
        // accept any tag or technology match, so unformatted and foreign tags still arrive.
        mNfcIntentFilters = new IntentFilter[]{
                ndefDetect,
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
        };
        // get TechList
        mNfcTechList = new String[][]{new String[]{
                NfcA.class.getName(),
                Ndef.class.getName(),
                NdefFormatable.class.getName(),
                IsoDep.class.getName(),
        }};

        // init mNfcCube to be able to access shared lamp data
        mNfcCube = (NfcCube) getApplication();

        // start with history
        switchFragment(R.id.nav_color_history);
        drawer.closeDrawers();

        // handle the intent the activity was started with
        resolveIntent(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, because foreground dispatch may only be active while the activity
        // is in the foreground.
        mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNfcIntentFilters,
                mNfcTechList);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // With single-top delivery, every tag seen while this activity is showing arrives here;
        // getIntent still returns the launch intent.
        resolveIntent(intent);
    }

    static private final String MIME_TYPE = "application/com.ralvelor.nfccube";

    /**
     * Any action other than the three NFC discoveries is ignored, so the method can be given any
     * intent.
     */
    public void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (!action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) &&
                !action.equals(NfcAdapter.ACTION_TAG_DISCOVERED) &&
                !action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            // no action to perform
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        try {
            // throws a WrongTagException if the tag does not have the requested type
            switch (mNfcCube.getNfcMode()) {
                case NfcCube.NFC_MODE_READ_HISTORY:
                    nfcReadHistory(tag);
                    break;
                case NfcCube.NFC_MODE_WRITE_PALETTE:
                    nfcWritePalette(tag);
                    break;
                case NfcCube.NFC_MODE_WRITE_COLOR:
                    nfcWriteColor(tag);
                    break;
                case NfcCube.NFC_MODE_WRITE_PARING_BLUETOOTH:
                // All four pairing, mood and access modes share the type 2 writer, which takes its
                // message from NfcCube by the tag's type.
                case NfcCube.NFC_MODE_WRITE_PARING_WIFI:
                case NfcCube.NFC_MODE_WRITE_MOOD:
                case NfcCube.NFC_MODE_WRITE_ACCESS:
                    nfcWriteTag2(tag);
                    break;
                default:
                    break;
            }
        } catch (WrongTagExceptionT2 e) {
            Toast.makeText(this, R.string.activity_wrong_tag_only_t2, Toast.LENGTH_SHORT).show();
        } catch (WrongTagExceptionT4 e) {
            Toast.makeText(this, R.string.activity_wrong_tag_only_t4, Toast.LENGTH_SHORT).show();
        } catch (WrongTagException e) {
            Toast.makeText(this, R.string.activity_wrong_tag, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Palette writing is allowed only on type 4 tags and goes through the continuous task.
     */
    private void nfcWritePalette(Tag tag) throws WrongTagExceptionT4 {
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            throw new WrongTagExceptionT4();
        }

        if (ndef == null || !ndef.getType().equals(Ndef.NFC_FORUM_TYPE_4)) {
            throw new WrongTagExceptionT4();
        }
        // A new task starts when none exists, the stored one is of another kind, or it is not
        // running (pending or finished); any old one is cancelled first, which interrupts its
        // sleep and closes its tag.
        if (mCurrentAsyncTask == null
                || !(mCurrentAsyncTask instanceof NdefT4TMessageTask)
                || AsyncTask.Status.RUNNING != mCurrentAsyncTask.getStatus()) {
            if (mCurrentAsyncTask != null) {
                mCurrentAsyncTask.cancel(true);
            }
            mCurrentAsyncTask = new NdefT4TMessageTask();
            mCurrentAsyncTask.execute(ndef);
        } else {
            // A type 4 task is already running, so instead of opening a second connection the last
            // id is bumped; the running task sees getLastId differ from its stopId and writes the
            // current message again.
            mNfcCube.incLastId();
        }
    }

    /**
     * Tags without NDEF support are handed to the format task; type 2 tags get a single write, and
     * type 4 tags use the same start-or-bump logic as nfcWritePalette.
     */
    private void nfcWriteColor(Tag tag) throws WrongTagException {
        Ndef ndef = Ndef.get(tag);
        // Ndef.get returns null for tags that do not expose NDEF, such as blank formatable tags.
        if (ndef == null) {
            // try format
            new FormatNdefMessageTask().execute(tag);
        } else {
            if (!ndef.getType().equals(Ndef.NFC_FORUM_TYPE_4)
                    && !ndef.getType().equals(Ndef.NFC_FORUM_TYPE_2)) {
                throw new WrongTagException();
            }
            if (ndef.getType().equals(Ndef.NFC_FORUM_TYPE_2)) {
                new WriteNdefT2TMessageTask().execute(ndef);
            }
            if (ndef.getType().equals(Ndef.NFC_FORUM_TYPE_4)) {
                if (mCurrentAsyncTask == null
                        || !(mCurrentAsyncTask instanceof NdefT4TMessageTask)
                        || AsyncTask.Status.RUNNING != mCurrentAsyncTask.getStatus()) {
                    if (mCurrentAsyncTask != null) {
                        mCurrentAsyncTask.cancel(true);
                    }
                    mCurrentAsyncTask = new NdefT4TMessageTask();
                    mCurrentAsyncTask.execute(ndef);
                } else {
                    mNfcCube.incLastId();
                }
            }
        }
    }

    /**
     * Only type 2 tags are accepted; non-NDEF tags are formatted with the type 2 message instead.
     */
    private void nfcWriteTag2(Tag tag) throws WrongTagExceptionT2 {
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            // try format
            new FormatNdefMessageTask().execute(tag);
        } else {
            if (!ndef.getType().equals(Ndef.NFC_FORUM_TYPE_2)) {
                throw new WrongTagExceptionT2();
            } else {
                new WriteNdefT2TMessageTask().execute(ndef);
            }
        }
    }

    /**
     * Reads lamp data from the message cached when the tag was discovered, so no I/O runs on the
     * UI thread here.
     */
    private void nfcReadHistory(Tag tag) throws WrongTagExceptionT4 {
        Ndef ndef = Ndef.get(tag);

        if (ndef == null) {
            throw new WrongTagExceptionT4();
        }

        if (!ndef.getType().equals(Ndef.NFC_FORUM_TYPE_4)) {
            throw new WrongTagExceptionT4();
        }

        // Any previous task is cancelled before a new one can take the tag.
        if (mCurrentAsyncTask != null) {
            mCurrentAsyncTask.cancel(true);
        }
        NdefMessage ndefMesg = ndef.getCachedNdefMessage();
        // an empty tag has no cached message
        if (ndefMesg == null) {
            return;
        }
        NdefRecord[] ndefRecords = ndefMesg.getRecords();
        int len = ndefRecords.length;
        for (int i = 0; i < len; i++) {
            if (ndefRecords[i].getTnf() == NdefRecord.TNF_MIME_MEDIA &&
                    Arrays.equals(ndefRecords[i].getType(), MIME_TYPE.getBytes())) {
                // this seems to be our lamp data container
                try {
                    // store lamp data
                    mNfcCube.setLampData(ndefRecords[i].getPayload());
                    // change fragment in gui to history
                    switchFragment(R.id.nav_color_history);
                    // start asynchronous connection
                    mCurrentAsyncTask = new NdefT4TMessageTask();
                    // In history mode the task writes nothing; it keeps the connection so that a
                    // later switch to a write mode can write, and a return to history can read
                    // back.
                    mCurrentAsyncTask.execute(ndef);

                } catch (LampException ex) {
                    Toast.makeText(getApplicationContext(),
                            "NDEF Error: " + ex.getMessage(),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Runs on the UI thread through onProgressUpdate and uses the same record match as
     * nfcReadHistory, but only refreshes the screen instead of switching fragments or starting
     * tasks.
     */
    private void nfcReadHistoryParse(NdefMessage ndefMessage) {
        Log.d(TAG, "nfcReadHistoryParse");
        NdefRecord[] ndefRecords = ndefMessage.getRecords();
        int len = ndefRecords.length;
        for (int i = 0; i < len; i++) {
            if (ndefRecords[i].getTnf() == NdefRecord.TNF_MIME_MEDIA &&
                    Arrays.equals(ndefRecords[i].getType(), MIME_TYPE.getBytes())) {
                // this seems to be our lamp data container
                try {
                    Log.d(TAG, "nfcReadHistoryParse: set");
                    // store lamp data
                    mNfcCube.setLampData(ndefRecords[i].getPayload());

                    // refresh the history fragment if it is shown
                    ColorHistoryFragment historyFrag =
                            (ColorHistoryFragment) getFragmentManager()
                                    .findFragmentByTag(FRAG_COLOR_HISTORY);
                    // The history fragment may not be shown; updateGui is called only when the
                    // tagged fragment is found.
                    if (historyFrag != null) {
                        historyFrag.updateGui();
                    }

                } catch (LampException ex) {
                    Toast.makeText(getApplicationContext(),
                            "NDEF Error: " + ex.getMessage(),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; otherwise back pops the fragment stack, down
        // to the first screen, which back closes with the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nfcengagement, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        // Only the about item is handled here; other items go to the superclass, whose result is
        // returned.
        if (item.getItemId() == R.id.action_about) {
            startActivity(AboutActivity.makeIntent(this));
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Changing the screen also changes the NFC mode, which a running type 4 task polls and
        // reacts to.
        switchFragment(item.getItemId());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each known id sets the mode first and then replaces the container fragment, adding the swap
     * to the back stack; unknown ids change neither. Popping the back stack does not pass through
     * here, so the mode stays as last set.
     */
    public void switchFragment(int navId) {
        switch (navId) {
            case R.id.nav_color_history:
                mNfcCube.setNfcMode(NfcCube.NFC_MODE_READ_HISTORY);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ColorHistoryFragment.newInstance(),
                                FRAG_COLOR_HISTORY)
                        .addToBackStack(FRAG_COLOR_HISTORY)
                        .commit();
                break;
            case R.id.nav_color_set_palette:
                mNfcCube.setNfcMode(NfcCube.NFC_MODE_WRITE_PALETTE);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ColorPaletteFragment.newInstance(),
                                FRAG_COLOR_PALETTE)
                        .addToBackStack(FRAG_COLOR_PALETTE)
                        .commit();
                break;
            case R.id.nav_color_set_color:
                mNfcCube.setNfcMode(NfcCube.NFC_MODE_WRITE_COLOR);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ColorSetFragment.newInstance(),
                                FRAG_COLOR_SET)
                        .addToBackStack(FRAG_COLOR_SET)
                        .commit();
                break;
            case R.id.nav_paring_bluetooth:
                mNfcCube.setNfcMode(NfcCube.NFC_MODE_WRITE_PARING_BLUETOOTH);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ParingBluetoothFragment.newInstance(),
                                FRAG_PARING_BLUETOOTH)
                        .addToBackStack(FRAG_PARING_BLUETOOTH)
                        .commit();
                break;
            case R.id.nav_paring_wifi:
                mNfcCube.setNfcMode(NfcCube.NFC_MODE_WRITE_PARING_WIFI);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ParingWiFiFragment.newInstance(),
                                FRAG_PARING_WIFI)
                        .addToBackStack(FRAG_PARING_WIFI)
                        .commit();
                break;
            case R.id.nav_mood:
                mNfcCube.setNfcMode(NfcCube.NFC_MODE_WRITE_MOOD);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, MoodFragment.newInstance(), FRAG_MOOD)
                        .addToBackStack(FRAG_MOOD)
                        .commit();
                break;
            case R.id.nav_access:
                mNfcCube.setNfcMode(NfcCube.NFC_MODE_WRITE_ACCESS);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, AccessFragment.newInstance(), FRAG_ACCESS)
                        .addToBackStack(FRAG_ACCESS)
                        .commit();
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Formats an NDEF formatable tag with the current type 2 message.
     */
    private class FormatNdefMessageTask extends AsyncTask<Tag, NdefMessage, Boolean> {
        /**
         * Set in onPreExecute on the UI thread before doInBackground runs.
         */
        private NfcCube mNfcCube;

        @Override
        protected void onPreExecute() {
            mNfcCube = (NfcCube) getApplication();
        }

        @Override
        protected Boolean doInBackground(Tag... params) {
            // Only the first tag passed is formatted.
            NdefFormatable ndefFormatable = NdefFormatable.get(params[0]);
            try {
                if (!ndefFormatable.isConnected()) {
                    ndefFormatable.connect();
                }
                try {
                    // The tag is formatted with the type 2 message whatever kind of tag it is.
                    ndefFormatable.format(mNfcCube.getNdefMessage(Ndef.NFC_FORUM_TYPE_2));
                } finally {
                    // Closing in finally releases the tag even when format throws.
                    ndefFormatable.close();
                }
            } catch (Exception ex) {
                // Any failure, including a null from NdefFormatable.get on a tag that cannot be
                // formatted, reports failure and shows the failed toast.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);
            if (isSuccessful) {
                Toast.makeText(NfcCubeActivity.this, R.string.nfc_format_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NfcCubeActivity.this, R.string.nfc_format_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes one message to each given tag and reports the result once in a toast.
     */
    private class WriteNdefT2TMessageTask extends AsyncTask<Ndef, NdefMessage, Boolean> {
        private NfcCube mNfcCube;

        @Override
        protected void onPreExecute() {
            mNfcCube = (NfcCube) getApplication();
        }

        @Override
        protected Boolean doInBackground(Ndef... params) {
            try {
                for (Ndef ndef : params) {
                    // connect is outside the inner try, so if it fails the catch below runs
                    // without a close.
                    ndef.connect();
                    // The message is chosen by the tag's own type. An exception is logged, the
                    // task stops writing the remaining tags and reports failure.
                    try {
                        ndef.writeNdefMessage(mNfcCube.getNdefMessage(ndef.getType()));
                    } finally {
                        ndef.close();
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "ndef write: " + ex);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);
            // One toast reports success or failure for the whole batch of tags.
            Toast.makeText(NfcCubeActivity.this,
                    isSuccessful ? R.string.nfc_written : R.string.nfc_write_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Performs continuous writing to a type 4 ndef tag while it stays connected.
     */
    private class NdefT4TMessageTask extends AsyncTask<Ndef, NdefMessage, Void> {
        /**
         * Filled in onPreExecute; the background loop reads mode and last id from it while the UI
         * thread changes them.
         */
        private NfcCube mNfcCube;

        @Override
        protected void onPreExecute() {
            mNfcCube = (NfcCube) getApplication();
        }

        @Override
        protected void onProgressUpdate(NdefMessage... values) {
            Log.d(TAG, "NdefT4TMessageTask: onProgressUpdate");
            for (NdefMessage ndefMesg : values) {
                Log.d(TAG, "NdefT4TMessageTask: updating");
                // get data from nfc stick to make sure we have the latest colors/view
                nfcReadHistoryParse(ndefMesg);
            }
        }

        @Override
        protected Void doInBackground(Ndef... params) {
            Ndef ndef = null;
            try {
                NdefMessage ndefMessage;

                Log.d(TAG, "NdefT4TMessageTask: start");
                for (Ndef item : params) {
                    ndef = item;
                    // Captured before the first write, so only a bump made after this point
                    // triggers another write.
                    int stopId = mNfcCube.getLastId();
                    int curMode = mNfcCube.getNfcMode();
                    ndef.connect();
                    while (ndef.isConnected()) {
                        // write to nfc only in non history mode
                        if (curMode != NfcCube.NFC_MODE_READ_HISTORY) {
                            // The message is chosen by the tag's own type, as in the type 2
                            // writer.
                            ndef.writeNdefMessage(mNfcCube.getNdefMessage(ndef.getType()));
                        }
                        while (ndef.isConnected()) {
                            // The short sleep keeps the poll from spinning the CPU and is where
                            // cancel(true) interrupts the task.
                            Thread.sleep(5);
                            // outside history mode, write again once the last id has changed
                            if (curMode != NfcCube.NFC_MODE_READ_HISTORY &&
                                    mNfcCube.getLastId() != stopId) {
                                stopId = mNfcCube.getLastId();
                                break;
                            }
                            // check if gui changed the mode
                            if (curMode != mNfcCube.getNfcMode()) {
                                Log.d(TAG, "NdefT4TMessageTask: new mode: "
                                        + Integer.toString(curMode)
                                        + " != " + Integer.toString(mNfcCube.getNfcMode()));
                                // Updating curMode here is what stops writes once history mode is
                                // chosen and starts them again when the screen moves on.
                                curMode = mNfcCube.getNfcMode();
                                if (curMode == NfcCube.NFC_MODE_READ_HISTORY) {
                                    Log.d(TAG, "NdefT4TMessageTask: mode is history!");
                                    // read the tag and hand its message to the gui
                                    ndefMessage = ndef.getNdefMessage();

                                    if (ndefMessage != null) {
                                        // The message goes to onProgressUpdate on the UI thread; a
                                        // tag with no message publishes nothing.
                                        publishProgress(ndefMessage);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                // Errors are only logged; the task returns null either way, and no result reaches
                // the UI.
                Log.d(TAG, "ndef write: " + ex);
            } finally {
                // however the task ends, the tag is released
                if (ndef != null) {
                    try {
                        ndef.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            Log.d(TAG, "NdefT4TMessageTask: end");
            return null;
        }
    }
}
