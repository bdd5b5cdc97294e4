/*
 * Connects to several grader servers for one submission and builds the query text that carries the
 * files. `run` starts one timed connection per server in order, spacing the starts by about 30
 * seconds. `isDone` picks the first successful connection, records its host once, and cancels the
 * others. Both methods share `_fConnectionStatus` as their lock, as does `dialog`, which needs a
 * chosen connection before it can build its status window.
 */
package dravezo.submit;

import java.awt.Dialog;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import dravezo.awt.DialogFactory;
import dravezo.net.URI;
import dravezo.util.TimedThread;

public class OPSupplicantConnection extends OneQueryManyConnections {

	private static final boolean _DEBUGGING_ = true;

	private int _fNumFilesToSubmit;

	/**
	 * Clamps the per-file budget into the min/max range, e.g. with nf = 3 the result is
	 * 3*PER_FILE_TIMEOUT_FACTOR unless that falls outside [SUBMIT_MIN_TIMEOUT,
	 * SUBMIT_MAX_TIMEOUT].
	 */
	public static int rawTimeout(SubmitDataModel dataModel, String q, int nf) {
		return Math.max(Math.min(SUBMIT_MAX_TIMEOUT, PER_FILE_TIMEOUT_FACTOR*nf), SUBMIT_MIN_TIMEOUT);
		}

	/**
	 * Same clamped value, passed through the data model's adjustment; the constructor uses the
	 * unadjusted value.
	 */
	public static int timeout(SubmitDataModel dataModel, String q, int nf) {
		return dataModel.getCookedTimeout(rawTimeout(dataModel, q, nf));
		}


    /**
     *  Constructor which initiates the transfer to the server.
     */
    public OPSupplicantConnection(SubmitDataModel dataModel, URI[] graders, String q, int nf) {
        super(dataModel, graders, REQUEST_METHOD, GRADER_PROGRAM,
	  q, rawTimeout(dataModel, q,nf), true, false
	  );
	_fNumFilesToSubmit = nf;
    }
    private boolean didDoneDeed;


    @Override
    public boolean isDone() {
	// Set only by the call that first finds a success, so only that call cancels the other
	// connections.
	boolean cancelRest = false;
	if (!super.isDone()) {
	    synchronized(_fConnectionStatus) {
		if (!_fDone) {
		    _fConnectionPreferred = _fConnectionSuccess;
		    _fDone = (null != _fConnectionPreferred);
		    cancelRest = _fDone;
		}
	    }
	}
	boolean doDoneDeed;
	// The flag is tested and set under the lock, so host recording runs at most once even if
	// several threads poll.
	synchronized(_fConnectionStatus) {
	    doDoneDeed = !didDoneDeed && isSuccess();
	    if (doDoneDeed)
		didDoneDeed = true;
	}
	if (doDoneDeed) {
	    ConnectionStatus connStat = forceConnectionUse();
	    _fDataModel.setServerSuccess(connStat._fHost);
	    _fDataModel.updateGraderHosts(connStat._fConnection.connection().getHeaderField(HOST_HEADER));
	}
	if (cancelRequested() || cancelRest)
	    cancelRest();
	if (_fDone)
	    notifyCompletionListeners();
	return _fDone;
    }


    /** Try the servers for the application in order.  We'd like to
     *  wait for 30 seconds for each server so that each gets a try.*/
    public void run() {
	setCompleted(false);
	long lastTry = 0;
	long elapsed = 0;
	for (int i = 0; i < _fConnectionStatus.length && !isDone(); i++) {
	    TimedThread t = new TimedThread(_fTimeout, _fConnectionStatus[i]._fConnection, null);
	    t.setDaemon(true);
	    // The first term waits 30s after the previous join returned; the second keeps start i at
	    // least i*30s into the run. For i = 0, lastTry is 0 and elapsed is 0, so there is no wait;
	    // for i = 1 with 10s elapsed, the wait is at least 20s.
	    long sleep =
		Math.max(30000L-System.currentTimeMillis()+lastTry,
			    i*30000 - elapsed);
	    if (0 < sleep){
		try {
		    Thread.sleep(sleep);
		} catch (InterruptedException e) {
		    e.printStackTrace(System.err);
		}
	    }
	    t.start();
	    try {
		// Waits at most three quarters of the timeout before moving on; the daemon thread may keep
		// running and can still succeed later.
		t.join(Math.max(1,3*_fTimeout/4));
	    } catch (InterruptedException e) {}
	    lastTry = System.currentTimeMillis();
	    elapsed += t.timeElapsed();
	}
    }

    private Dialog _fDialog;

    /**
     *  Returns the status dialog for the connection in use, creating it
     *  on the first call.
     */
    public Dialog dialog() {
	synchronized(_fConnectionStatus) {
	    if (null == _fDialog) {
		ConnectionStatus connStat = forceConnectionUse();
		// If no connection can be chosen yet, the dialog stays null and a later call tries again.
		if (null != connStat)
		    _fDialog = SubmissionStatus.getNewDialog(connStat._fConnection, _fNumFilesToSubmit);
	    }
	}
	return _fDialog;
    }



	static int _buildQuery(StringBuffer sb, FileRecordVector froe, String divider) {
		StringWriter sw = new StringWriter();
		int n = _buildQuery(sw, sb.toString(), froe, divider);
		// The buffer is replaced only when at least one file was written; on -1 or 0 it keeps the
		// original query.
		if (0 < n) {
			sb.setLength(0);
			sb.append(sw.toString());
			}
		return n;
		}

	/**
	 * Output is a divider line, the query, then a divider and name line plus raw bytes for each
	 * file, and finally a newline and two divider lines. Returns the count written, or -1 on
	 * cancel or I/O error.
	 */
	private static int _buildQuery(Writer w, String q, FileRecordVector froe, String divider) {
		BufferedWriter bw = new BufferedWriter(w);
		int sent = 0;
		try {
			bw.write(divider+"\n");
			bw.write(q);
            Enumeration<FileRecord> f = froe.elements();
            while (f.hasMoreElements()) {
				FileRecord fr = f.nextElement();
				File file = fr.getFile();
				String name = fr.getSubmitName();
				try (BufferedInputStream bis =
						new BufferedInputStream(new FileInputStream(file))) {
					bw.write(divider + "\n");
					bw.write(name + "\n");
					int r;
					while (-1!=(r=bis.read()))
						bw.write(r);
					sent++;
				} catch (FileNotFoundException fnf) {
					String[] options = {"Cancel Submission", "Skip This File"};
					int result = DialogFactory.showOptionDialog(OPSupplicant.sApp.MainWindow,
						"Couldn't find the file: "+fr.getDisplayName(),
						"This file seems to have been deleted or moved<br>since you placed it in the list of files to submit.",
						"File not Found",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE,
						options);
					// "Cancel Submission" is option 0, i.e. YES_OPTION; the other choice skips the
					// file, which the stream's failed open left unwritten.
					if (JOptionPane.YES_OPTION==result)
						return -1;
				} catch (IOException ioe) {
					return -1;
				}
			}
			bw.write("\n" + divider + "\n" + divider + "\n");
		} catch (IOException e) {
			return -1;
		} finally {
			if (null != bw) {
				try {
					bw.close();
				} catch (IOException ioe) {}
			}
		}
		return sent;
		}
    }
