/*
 * Watches a whole directory tree for creations and deletions by giving every directory its own
 * DirectoryObserver, which forwards each event with its absolute path to the outer onEvent.
 * startWatching walks the tree from rootPath with a stack and then starts all the observers. The
 * outer class's own single-directory watch is never started, because the override does not call
 * super. While watching, new directories are added to observers, deleted ones are dropped, and
 * each created non-directory path is inserted into the CleanDBHelper RacentFile table.
 */
package com.telvevik.cleaner.aservice;

import android.content.Context;
import android.os.FileObserver;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.telvevik.mcleaner.db.CleanDBHelper;

import java.io.File;
import java.util.Map;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {
    Context context;
    String rootPath;
    int mask;
    /**
     * Maps each absolute directory path to its observer; null means not watching, which makes a
     * repeated startWatching a no-op until stopWatching runs.
     */
    Map<String, DirectoryObserver> observers;

    public RecursiveFileObserver(Context context, String path) {
        this(path, FileObserver.ALL_EVENTS);
        // Only this constructor sets context; the (path, mask) constructor leaves it null, and
        // context is handed to CleanDBHelper.getInstance on each file creation.
        this.context = context;
    }

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        rootPath = path;
        this.mask = mask;
    }

    @Override
    public synchronized void startWatching() {
        if (observers == null) {
            observers = new ArrayMap<>();
            Stack stack = new Stack<>();
            stack.push(rootPath);
            while (!stack.isEmpty()) {
                String parent = (String) stack.pop();
                // A directory is registered before it is listed, so one whose listFiles returns
                // null, such as an unreadable or vanished directory, is still watched but not
                // descended into; the path pushed last is visited first.
                observers.put(parent, new DirectoryObserver(parent, mask));
                File path = new File(parent);
                File[] files = path.listFiles();
                if (null == files)
                    continue;
                for (File f : files) {
                    if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
                        stack.push(f.getAbsolutePath());
                    }
                }
            }

            for (String key : observers.keySet()) {
                observers.get(key).startWatching();
            }
        }
    }

    @Override
    public synchronized void stopWatching() {
        if (observers != null) {
            for (String key : observers.keySet()) {
                observers.get(key).stopWatching();
            }
            observers.clear();
            // Setting the map to null lets a later startWatching rebuild it from scratch.
            observers = null;
        }
    }

    /**
     * Runs on the observers' event thread, so it shares the lock of startWatching and
     * stopWatching. Once stopWatching has dropped the observers, no watch is added or removed.
     */
    @Override
    public synchronized void onEvent(int event, String path) {
        // Masking with ALL_EVENTS drops extra flag bits so the switch compares plain event codes;
        // CREATE and DELETE are handled.
        switch (event & FileObserver.ALL_EVENTS) {

            case FileObserver.DELETE:
                // A deleted directory's watch goes with it, so one made again at the path is
                // watched anew.
                DirectoryObserver gone = observers == null ? null : observers.remove(path);
                // Only the paths of watched directories are in the map, so deleting a plain file
                // removes nothing.
                if (gone != null) {
                    gone.stopWatching();
                }
                break;

            case FileObserver.CREATE:
                File folder = new File(path);
                // The type is checked when the event is handled, so a path already deleted by then
                // is not a directory and takes the file branch.
                if (folder.isDirectory()) {
                    if (observers == null) {
                        break;
                    }
                    // A new directory tree: watch it and every subdirectory not yet observed
                    Stack stack = new Stack<>();
                    stack.push(path);
                    while (!stack.isEmpty()) {
                        String parent = (String) stack.pop();

                        // Paths already in the map are skipped, so a directory that is reported
                        // twice, or reached both by the walk and by its own CREATE, keeps a single
                        // observer.
                        if (observers.containsKey(parent)) {
                            continue;
                        }

                        DirectoryObserver d = new DirectoryObserver(parent, mask);
                        d.startWatching();
                        observers.put(parent, d);

                        File file = new File(parent);
                        File[] files = file.listFiles();

                        if (null == files)
                            continue;

                        for (File f : files) {
                            if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
                                stack.push(f.getAbsolutePath());
                            }
                        }
                    }
                    break;
                } else {
                    Log.e("RacentFile", folder.getPath());
                    CleanDBHelper.getInstance(context).insert(CleanDBHelper.TableType.RacentFile, folder.getPath());
                }
                break;
        }
    }

    class DirectoryObserver extends FileObserver {

        String path;

        public DirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String file) {
            // FileObserver passes a null name for events on the watched directory itself, so those
            // events are dropped; otherwise, for example, /sdcard/DCIM plus a.jpg becomes
            // /sdcard/DCIM/a.jpg.
            if (file != null) {
                String s = path + "/" + file;
                RecursiveFileObserver.this.onEvent(event, s);
            }
        }
    }
}
