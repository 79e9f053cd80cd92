/*
 * Runs one shell command through a new sh process and returns its standard output as text. The
 * command and an exit are written to the shell's input, which is then closed. The output is read
 * line by line until the shell ends. Any I/O error or interruption yields an empty string.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class ExecTerminal {
    private final String TAG = this.getClass().getName();
    
    public String exec(String shellCommand){
    	String results = "";
    	
    	try {
            Process p = Runtime.getRuntime().exec("sh");
            DataInputStream is = new DataInputStream(p.getInputStream()); 
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
             
            //write out some commands to our stream 
            os.writeBytes(shellCommand+"\n"); 
            // The exit line and closing the input let the shell finish, which ends the read loop
            // below; without them readLine would block.
            os.writeBytes("exit\n"); 
            os.flush(); 
            os.close(); 
            
        	BufferedReader in = new BufferedReader(new InputStreamReader(is));
        	String line="";
    		try {
    			// Each line gets a "\n" appended, so an output of "a" comes back as "a\n".
    			while ((line=in.readLine()) != null)
    				results += line+"\n"; 
    		} catch (IOException e) {
                Log.e(TAG, "* IOException 1");
    			e.printStackTrace();
    			results = "";
    	        // waitFor is reached only on a read error; on both paths the process is destroyed
    	        // below, which closes its streams.
    	        p.waitFor();
    		}
    		p.destroy();
    	} catch (IOException e){
            Log.e(TAG, "* IOException 2");
        	e.printStackTrace();
        	results = "";
    	} catch (InterruptedException e) {
    		Log.e(TAG, "* InterruptedException");
    		e.printStackTrace();
    		results = "";
    	}
        return results;
    }
}
