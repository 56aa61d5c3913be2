/*
 * Runs five AsyncNoise threads against one shared AsyncDispatcher until a byte arrives on standard
 * input, then signals each thread to stop and terminates the dispatcher.
 */
package testbed.dispatcher;

import cl.zenmetec.log.UtilLineLogging;
import cl.zenmetec.util.dispatcher.AsyncDispatcher;
import testbed.dispatcher.TestCommon.UglyEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ForceTestSpecialNewAsync
{
	final static int NUM_PARTICIPANTS=5;
	
	public static void main(String[] args) throws InterruptedException, IOException
	{
		UtilLineLogging.initialize(null);
		
		System.out.println("create async dispatcher\n");
		AsyncDispatcher<UglyEvent> dispatcher=new AsyncDispatcher<UglyEvent>();
		
		System.out.println("generate participants\n");
		List<AsyncNoise> noises=new ArrayList<AsyncNoise>();
		for (int n=0;n<NUM_PARTICIPANTS;n++)
			noises.add(new AsyncNoise(dispatcher));
		
		System.out.println("waiting to end...");
		// Blocks until input is available, such as the Enter key, or the stream ends.
		System.in.read();
		
		for (AsyncNoise an:noises)
			an.terminate();
		
		dispatcher.terminate();

	}
}
