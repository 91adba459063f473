/*
 * Entry point that builds the game canvas, shows it on start, and holds the stored high score and
 * the Bluetooth discoverable mode. The score is a single 4-byte integer in the SCORE record store:
 * getHighScores creates or reads it during construction, and setHighScore and resetHighScore
 * overwrite it. exit sends an exit message over an open connection and puts back the saved
 * discoverable mode before the MIDlet is destroyed.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CowsAndBullsMidlet extends MIDlet {
    public static CowsAndBullsCanvas canvas;
    Display display;
    private int highScore;
    private boolean bluetoothSupported;
    /**
     * Discoverable mode read at startup; exit writes it back only when a connection is open.
     */
    private int savedDiscoverable;
    
    public CowsAndBullsMidlet() 
    {
        // bluetoothSupported stays true only if the local device can be read.
        try {
            bluetoothSupported = true;
            // Save current discoverable state so we can restore it on exit
            savedDiscoverable = LocalDevice.getLocalDevice().getDiscoverable();
        } catch (BluetoothStateException e) {
            // Bluetooth API not available on this device
            bluetoothSupported = false;
        }
        canvas = new CowsAndBullsCanvas( this );
        display = Display.getDisplay( this );
        getHighScores();
    }

    public void startApp() 
    {
        display.setCurrent( canvas );
    }

    public void pauseApp() {  }
    public void destroyApp( boolean flag ) { }

    public void exit() 
    {
        // Disconnect from Bluetooth if connected
        if (canvas.connectionOpen) {
            // The peer is told before the MIDlet is destroyed, and the discoverable mode is
            // restored only on this connected path.
            canvas.sendMessage(CowsAndBullsCanvas.MSG_EXIT);
            // Restore Bluetooth discoverable state
            if (bluetoothSupported) {
                try {
                    LocalDevice.getLocalDevice().setDiscoverable(savedDiscoverable);
                } catch (BluetoothStateException e) {
                    System.out.println("Error BluetoothStateException");
                }
            }
        }
        destroyApp(true);
        notifyDestroyed();
    }
    
    public void vibrate() 
    {
        // Vibration follows the vibrateOn flag; a failed call is retried once, and a second
        // failure propagates to the caller.
        if( canvas.homeScreen.vibrateOn )
            try
            {
            display.vibrate( 300 );
            }
            catch( Exception e )
            {
                display.vibrate( 300 );
            }
    }
    
    public void getHighScores()
    {
        try 
        {
            RecordStore rms = RecordStore.openRecordStore("SCORE", true);

        // An empty store gets one record holding 0, which receives record id 1, the id that
        // resetHighScore and setHighScore later overwrite.
        if( rms.getNumRecords() == 0 )
            {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(60);
            DataOutputStream dos  = new DataOutputStream(outputStream);

            dos.writeInt( 0 );
            dos.flush();
            dos.close();

            byte[] record = outputStream.toByteArray();
            
            outputStream.close();

            rms.addRecord(record, 0, record.length);
            }
        else
            {
            // Reads every id from the newest down to 1, each read replacing highScore, so the
            // value kept is the one in record 1.
            for( int recordId = rms.getNextRecordID() - 1; recordId > 0; recordId-- )
                {
                byte[] data = rms.getRecord( recordId );
            
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, data.length);
                DataInputStream dis = new DataInputStream(inputStream);

                highScore = dis.readInt();

                dis.close();
                }
            }
            
            rms.closeRecordStore();
        } 
        catch( Exception e )
        {
        }
    }
    
    public void resetHighScore()
    {
        try 
        {
            RecordStore rms = RecordStore.openRecordStore("SCORE", true);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(60);
            DataOutputStream dos  = new DataOutputStream(outputStream);
            
            highScore = 0;
            dos.writeInt( 0 );
            dos.flush();
            dos.close();
            
            byte[] record = outputStream.toByteArray();
            outputStream.close();
            
            // Overwrites record 1 in place; if it does not exist, the exception is swallowed and
            // only the in-memory score becomes 0.
            rms.setRecord(1, record, 0, record.length);

            rms.closeRecordStore();
        } 
        catch( Exception e )
        {
        }
    }

    /**
     * Keeps score as highScore and writes it into the ids 1 to 5 that exist.
     */
    public void setHighScore( int score )
    {
        try 
        {
        RecordStore rms = RecordStore.openRecordStore("SCORE", true);

        highScore = score;
        // getNextRecordID limits the loop to ids already issued, so a store with one record has
        // only id 1 written.
        for( int i = 1; i < 6 && i < rms.getNextRecordID(); i++ )
            {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(60);
            DataOutputStream dos  = new DataOutputStream(outputStream);

            dos.writeInt( highScore );
            dos.flush();
            dos.close();

            byte[] record = outputStream.toByteArray();
            
            // After writing to the byte array, close the output stream.
            outputStream.close();

            rms.setRecord(i, record, 0, record.length);
            }
        
            rms.closeRecordStore();
        } 
        catch( Exception e )
        { 
        }
    }
}
