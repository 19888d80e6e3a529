/*
 * Keeps an ordered list of strings in memory and mirrors it to a file named by name in the lst
 * directory under the app's files directory. The constructor loads the file once. After that,
 * every add, remove and setList rewrites the whole file through save, and clear deletes it. Each
 * entry is stored as one line holding HEX.bytesToHex of its UTF-8 bytes, and load reverses this
 * with HEX.hexToBytes.
 */
package com.jalrarix.poscore.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保存在文件中的字符串列表
 */
public class ListFile {
    private final String name;
    /**
     * The in-memory copy; all reads come from here, and the file is read only in the constructor.
     */
    private final ArrayList<String> list = new ArrayList<String>();
    private File file;

    public ListFile(Context ctx, String name) {
        this.name = name;
        file = new File(getDir(ctx), name);
        load();
    }

    public void clear() {
        list.clear();
        file.delete();
    }

    public int size() {
        return list.size();
    }

    /**
     * Maps each entry to itself, so duplicate entries collapse into one key.
     */
    public HashMap<String, String> getMap() {
        HashMap<String, String> fm = new HashMap<String, String>();
        for (String f : list) {
            fm.put(f, f);
        }
        return fm;
    }

    public ArrayList<String> getList() {
        // Returns a shallow copy, so changes to it do not reach the stored list.
        return (ArrayList<String>) list.clone();
    }

    public void add(String fp) {
        list.add(fp);
        save();
    }

    /**
     * Removes only the first equal entry.
     */
    public void remove(String fp) {
        list.remove(fp);
        save();
    }

    public void setList(ArrayList<String> newList) {
        list.clear();
        list.addAll(newList);
        save();
    }

    public void save() {
        StringBuilder sb = new StringBuilder();
        for (String line : list) {
            try {
                // If the conversion throws, the entry is written as its raw text.
                line = HEX.bytesToHex(line.getBytes("UTF8"));
            } catch (Exception e) {
            }
            sb.append(line).append('\n');
        }
        Files.writeFile(file, sb.toString(), "UTF8");
    }

    /**
     * Runs the system sync command and waits for it to finish; any failure is only printed.
     */
    public void doSync() {
        try {
            Process process = Runtime.getRuntime().exec("sync");
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final File getDir(Context ctx) {
        File f = null;
        try {
            // The directory is created on first use. If an exception occurs, the error is printed
            // and f may still be null.
            f = new File(ctx.getFilesDir().getCanonicalPath() + "/lst");
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    private synchronized void load() {
        String text = Files.readFile(file, "UTF8");
        list.clear();
        if (text == null) {
            System.out.println("LST:" + name + ":read null");
        } else if (text.length() > 0) {
            System.out.println("LST:" + name + ":read:" + text);
            String[] array = null;
            if (text != null) {
                try {
                    // split drops trailing empty strings, so the text "A\nB\n" yields two lines.
                    array = text.split("\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (String line : array) {
                line = line.trim();
                try {
                    // A line that cannot be converted back is kept as trimmed raw text.
                    line = new String(HEX.hexToBytes(line), "UTF8");
                } catch (Exception e) {
                }
                list.add(line);
            }
        }
    }

}
