/*
 * Runs a command line through a child shell, either su or sh, and collects the exit code, standard
 * output and standard error. startProcess launches the shell program, writes the command prefixed
 * with exec to its stdin, then closes stdin. runAndWait drains stdout on the calling thread and
 * stderr on a second thread, waits for the process to exit, then packs the three values into a
 * CommandResult. Any field of the result can be null.
 */
package com.qualemex.shared.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class Shell {
    public ShellRunner rootShell = new ShellRunner("su");
    public ShellRunner shell = new ShellRunner("sh");

    public final class ShellRunner {
        /**
         * This names the program given to Runtime.exec. The constructor always replaces the "sh"
         * default.
         */
        private String command = "sh";

        public ShellRunner(String command) {
            this.command = command;
        }

        /**
         * Reads until the stream ends. Nothing read gives null, not "". Lines are joined with "\n"
         * with no trailing newline.
         */
        private static String readLines(InputStream in) {
            DataInputStream dis = new DataInputStream(in);
            StringBuffer input = null;
            String line;

            try {
                if ((line = dis.readLine()) != null) {
                    input = new StringBuffer(line);
                    while ((line = dis.readLine()) != null) {
                        input.append("\n");
                        input.append(line);
                    }
                }
                dis.close();
            } catch (Exception e) {
                // A read error keeps the lines gathered before it, so partial output is still
                // returned.
                Log.e("TeslaUtil", e.getMessage());
            }
            return (input != null) ? input.toString() : null;
        }

        private Process startProcess(String s) {
            Process proc = null;
            try {
                proc = Runtime.getRuntime().exec(command);
                DataOutputStream dout = new DataOutputStream(proc.getOutputStream());
                // exec replaces the shell with the command, so the exit code seen by waitFor is
                // the command's own. Closing stdin right after writing means the shell gets no
                // further input.
                dout.writeBytes("exec " + s + "\n");
                dout.flush();
                dout.close();
            } catch (Exception e) {

            }
            // Null only when exec itself failed. If a later write failed, the started process is
            // still returned.
            return proc;
        }

        public CommandResult runAndWait(String cmd) {
            String output = null;
            String error = null;
            Integer exitCode = null;
            Process proc = startProcess(cmd);
            // With no process, all three fields of the result stay null.
            if (null != proc) {
                try {
                    // Both streams are drained while the process runs, stderr on its own thread,
                    // so a full pipe cannot block it.
                    final String[] err = new String[1];
                    final Thread errReader = new Thread() {
                        @Override
                        public void run() {
                            err[0] = readLines(proc.getErrorStream());
                        }
                    };
                    errReader.start();
                    output = readLines(proc.getInputStream());
                    // waitFor runs only after stdout has hit end of stream. The join that follows
                    // makes sure err[0] is fully written before it is read.
                    exitCode = Integer.valueOf(proc.waitFor());
                    errReader.join();
                    error = err[0];
                } catch (InterruptedException e) {
                    Log.e("TeslaUtil", "runWaitFor " + e.toString());
                } catch (NullPointerException e) {
                    Log.e("TeslaUtil", "runWaitFor " + e.toString());
                }
            }
            return new CommandResult(exitCode, output, error);
        }
    }

    /**
     * exitCode is null unless waitFor returned. output and error are null when their stream
     * produced no lines.
     */
    public static final class CommandResult {
        public final Integer exitCode;
        public final String output;
        public final String error;

        CommandResult(Integer exitCode, String output, String error) {
            this.exitCode = exitCode;
            this.output = output;
            this.error = error;
        }
    }
}
