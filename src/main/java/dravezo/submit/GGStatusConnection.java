/*
 * Queries grading servers for status, trying the server of the last accepted submission first, and
 * turns the answer into a dialog. run() starts one timed thread per connection, and dialog() later
 * builds a status or error dialog once, under a lock on the shared connection-status array, and
 * caches it.
 */
package dravezo.submit;

import java.awt.Dialog;

import javax.swing.JOptionPane;

import dravezo.awt.DialogFactory;
import dravezo.net.URI;
import dravezo.util.IAbstractAsyncFuture;
import dravezo.util.TimedThread;

public class GGStatusConnection extends OneQueryManyConnections
{
    private Dialog _fDialog;
    private URI _fServerLastAccepted;

    public Dialog dialog()
    {
        if(_DEBUGGING_)
            new Throwable("dialog() seeking SYNC").printStackTrace(System.err);
        // The lock keeps the cached dialog from being built twice; if no connection status is
        // available _fDialog stays null, null is returned and a later call tries again.
        synchronized(_fConnectionStatus)
        {
            if(_DEBUGGING_)
                System.err.println("dialog() got SYNC");
            if(null==_fDialog)
            {
                ConnectionStatus connStat=forceConnectionUse();
                if(null!=connStat)
                {
                    SupplicantHttpConnection conn=connStat._fConnection;
                    if(conn.connectionCodeIsSuccess())
                    {
                        String s=conn.connectionContent().trim();
                        // Warns the user when the answering host differs from the one that
                        // accepted the last submission.
                        if(null!=_fServerLastAccepted && !connStat._fHost.equals(_fServerLastAccepted))
                            s="(This is NOT the server where your last submission was accepted.)\n\n"+s;
                        if(_DEBUGGING_)
                            System.err.println("lastAccepted="+_fServerLastAccepted+";using="+connStat._fHost);
                        _fDialog=SubmitDialogPanel.newDialog(
                            "Grade Grinder Status ("+connStat._fHost.getHost()+")",s);
                    }
                    else
                    {
                        // The error dialog uses the first three dialogParts() entries, with
                        // parts[0] and parts[1] joined.
                        String parts[]=conn.dialogParts();
                        _fDialog=DialogFactory.newMessageDialog
                            (OPSupplicant.sApp.MainWindow,parts[2],parts[0]+parts[1],JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }

        return _fDialog;
    }

    protected void connectionStatusFutureCompleted(
        ConnectionStatus conn,IAbstractAsyncFuture result,Object userState)
    {
        if(_DEBUGGING_)
            new Throwable(conn.toString()).printStackTrace(System.err);
        super.connectionStatusFutureCompleted(conn,result,userState);
    }

    public GGStatusConnection(String query,SubmitDataModel dataModel)
    {
        super(dataModel,dataModel.serversForStatus(),GET_METHOD,STATUS_PROGRAM,query,STATUS_TIMEOUT,false);
        // When a last accepted server is known it becomes _fServerPrimary and the old primary
        // moves to _fServerSecondary.
        _fServerLastAccepted=dataModel.serverSuccess();
        if(null!=_fServerLastAccepted)
        {
            _fServerSecondary=_fServerPrimary;
            _fServerPrimary=_fServerLastAccepted;
        }
    }

    public void run()
    {
        setCompleted(false);
        // Threads start one after another: each start is followed by a wait of up to half the
        // timeout, at least 1 ms since join(0) would wait indefinitely, and the loop stops once
        // isDone() is true. With a 10000 ms timeout the next server starts 5000 ms after the
        // previous one unless that one finishes first; an interrupt just ends the wait early.
        for(int i=0;i<_fConnectionStatus.length && !isDone();i++)
        {
            Thread t=new TimedThread(
                _fTimeout,_fConnectionStatus[i]._fConnection,null);
            // Daemon threads do not keep the JVM alive if a server never answers.
            t.setDaemon(true);
            t.start();
            try{t.join(Math.max(1,_fTimeout/2));}catch(InterruptedException ie){}
        }
    }
}
