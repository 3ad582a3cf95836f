package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

/**
 * Connection closer is a TimerTask class that closes a Connection when it runs.
 */
public final class ConnectionCloser extends TimerTask
{
    //the connection to operate on
    private HttpConnection connection;
    
    /**
     * Creates a ConnectionCloser instance aimed at closing the provided
     * HttpConnection when the task runs.
     *
     * @param connection the connection to close
     */
    public ConnectionCloser(HttpConnection connection)
    {
        this.connection = connection;
    }
    
    /**
     * Closes the connection.
     */
    public final void run()
    {
        // This runs on the Timer thread, not the thread using the connection. A null connection is
        // skipped and a failed close is ignored.
        try
        {
            //close the connection
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (IOException ex)
        {
            
        }
    }
}
