/*
 * Saves and loads Java-serialized objects to app-private files and reports failures in an error
 * dialog on the given activity. initialize must run before get returns an instance, because the
 * singleton is only created there. The stream fields are shared by save and retrieve, so each call
 * replaces them and closes them before returning. saveSettingsAndRanking writes the active
 * player's settings and the ranking list into two files, which retrieve reads back by name.
 */
package cyvatro.bubble.breaker.dual.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.view.HintFDlg;

public class PersistManager {
	private static PersistManager s_persistManager;
	
	private ObjectOutputStream	objectOutputStream = null;
	private ObjectInputStream 	objectInputStream = null;
	private FileOutputStream	fileOutputStream = null;
	private FileInputStream		fileInputStream = null;
	
	/**
	 * Used both to open files and to show error dialogs, so it must be an activity able to host
	 * fragments.
	 */
	private FragmentActivity	context = null;
	
	private PersistManager(FragmentActivity context) {
		this.context = context;
	}
	
	/**
	 * Returns null until initialize has run.
	 */
	public static PersistManager get() {
		return s_persistManager;
	}
	
	public static void initialize(FragmentActivity context){
		s_persistManager = new PersistManager(context);
	}
	
	public void save(String fileName, Object object) {
		try {
			// MODE_PRIVATE replaces any existing file with this name and keeps it private to the
			// app.
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (Exception e) {
			HintFDlg.newInstance(context.getResources().getString(R.string.ERROR), "Failed to create file - " + e.getMessage(), null)
						.show(context.getSupportFragmentManager(), "error");
			// Nothing was opened, so the write and close steps are skipped.
			return;
		}
		
		try {
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(object);
		} catch (FileNotFoundException e) {
			HintFDlg.newInstance(context.getResources().getString(R.string.ERROR), "File not found. Saving aborted - " + e.getMessage(), null)
						.show(context.getSupportFragmentManager(), "error");
		} catch (IOException e) {
			HintFDlg.newInstance(context.getResources().getString(R.string.ERROR), "IOException. Saving aborted - " + e.getMessage(), null)
						.show(context.getSupportFragmentManager(), "error");
		} 
		
		// Closing runs whether or not the write succeeded, so the file handle is released on error
		// too.
		try {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			if (objectOutputStream != null) {
				objectOutputStream.close();
			}
		} catch (Exception ex) {
			HintFDlg.newInstance(context.getResources().getString(R.string.ERROR), "Exception happens while closing output resources - " + ex.getMessage(), null)
						.show(context.getSupportFragmentManager(), "error");
		}
	}
	
	public void saveSettingsAndRanking() { 
		// The active player's record is merged in first, so the ranking file saved next includes
		// the current player.
		PersistData.get().addUpdateGameRecord(AppSettings.get().getActivePlayerInfo());
		save("settings.ser", AppSettings.get().getActivePlayerInfo());
		save("ranking.ser", PersistData.get().retrieveGameRecords());
	}
	
	/**
	 * Returns null on any read failure. A missing file gives null without a dialog, so callers can
	 * treat null as "nothing saved yet".
	 */
	public Object retrieve(String fileName) {
		Object obj = null;
		try {
			fileInputStream = context.openFileInput(fileName);
			objectInputStream = new ObjectInputStream(fileInputStream);
			obj = objectInputStream.readObject();
		} catch (ClassNotFoundException e) {
			HintFDlg.newInstance(context.getResources().getString(R.string.ERROR), "Class not found. Retrieving aborted - " + e.getMessage(), null)
							.show(context.getSupportFragmentManager(), "error");
			obj = null;
		} catch (FileNotFoundException fe) { 
			obj = null; // prefer not to show hint
		} catch (IOException ex) { 
			HintFDlg.newInstance(context.getResources().getString(R.string.ERROR), "IOException. Retrieving aborted - " + ex.getMessage(), null)
						.show(context.getSupportFragmentManager(), "error");
			obj = null;
		}
		
		// Runs on every path so the opened file is released even after a failed read.
		try {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			if (objectInputStream != null) {
				objectInputStream.close();
			}
		} catch (Exception ex) {
			HintFDlg.newInstance(context.getResources().getString(R.string.ERROR), "Exception happens while closing input resources - " + ex.getMessage(), null)
						.show(context.getSupportFragmentManager(), "error");
		}
		
		return obj;
	}
}
