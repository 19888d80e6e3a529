/*
 * Runs forever on a background thread, waking every three seconds to drain the logger's queue.
 * Each record is appended to a single file, followed by a line break, and the file is recreated
 * empty once it exceeds 100 KB.
 */
package com.dornemex.youshang.android.scm.common.exception.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class LogFileWriter implements Runnable {

    private String filePath;

    public LogFileWriter(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void run() {
        while (true) {
            try {
                sleepFor(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt switches logging off, yet the loop keeps running and still drains
                // what was already queued.
                ErrorLogger.getInstance().setEnabled(false);
            }
            LinkedList<String> messages = ErrorLogger.getInstance().takeLogs();
            writeLines(messages);
        }
    }

    private void writeLines(LinkedList<String> messages) {
        // An empty batch can arrive when the drain wait was interrupted.
        if (messages == null || messages.size() == 0) {
            System.out.println("no data...");
            return;
        }

        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else if (file.length() > 1024 * 100) {
                file.delete();
                file.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        BufferedWriter writer = null;
        try {
            // Opened in append mode, so records from earlier batches stay in the file.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            for (String message : messages) {
                writer.write(message);
                writer.newLine();
                writer.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    private void sleepFor(int milliSeconds) throws InterruptedException {
        Thread.sleep(milliSeconds);
    }
}
