/*
 * Runs ten AsyncDataNoise threads against one shared AsyncDataDispatcher, with two pauses on
 * standard input: the first line stops the noise threads and terminates the dispatcher, the second
 * lets the program end after the state following shutdown can be watched.
 */
package testbed.dispatcher;

import cl.zenmetec.log.UtilLineLogging;
import cl.zenmetec.util.dispatcher.AsyncDataDispatcher;
import testbed.dispatcher.TestCommon.UglyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ForceTestSpecialNewAsyncData
{
	final static int NUM_PARTICIPANTS=10;
	
	public static void main(String[] args) throws InterruptedException, IOException
	{
		UtilLineLogging.initialize(null);
		
		System.out.println("create async dispatcher\n");
		AsyncDataDispatcher<UglyEvent> dispatcher=new AsyncDataDispatcher<UglyEvent>();
		
		System.out.println("generate participants\n");
		List<AsyncDataNoise> noises=new ArrayList<AsyncDataNoise>();
		for (int n=0;n<NUM_PARTICIPANTS;n++)
			noises.add(new AsyncDataNoise(dispatcher));
		
		// One reader serves both prompts, so its buffer carries over between the two reads.
		BufferedReader brdr=new BufferedReader(new InputStreamReader(System.in));
		System.out.println("waiting to free resources...");
		brdr.readLine();
		
		for (AsyncDataNoise an:noises)
			an.terminate();
		
		dispatcher.terminate();

		System.out.println("waiting to end...");
		brdr.readLine();

		brdr.close();
	}
}
