/*
 * Plays the game through its canvas: one test lets the game thread run and checks the display and
 * the ball's steps, the other plays a rally by hand, pressing keys through keyPressed and stepping
 * the ball directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

public class GameTest
{
	@After
	public void resume()
	{
		Midlet.resume();
	}
	
	@Test
	public void startShowsTheCanvasAndStepsTheBall() throws Exception
	{
		MainCanvas canvas = Midlet.canvas();
		int updates = canvas.ball.stepCount;
		// 500 milliseconds is ten ticks of MainCanvas.TICK, time for the loop to step the ball
		// once the canvas is current and unpaused.
		Thread.sleep(500);
		
		assertSame(canvas, Display.getDisplay(GloftRG09.s_this).getCurrent());
		assertFalse(MainCanvas.paused);
		assertTrue(canvas.ball.stepCount > updates);
	}
	
	@Test
	public void serveIsReturnedByTheFarRacketAndAMissEndsTheRally() throws Exception
	{
		MainCanvas canvas = Midlet.paused();
		Body ball = canvas.ball;
		
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		// 35 is GAME_RALLY, and serve zeroes hitCount.
		assertEquals(35, canvas.gameState);
		assertEquals(0, ball.hitCount);
		
		// The first impact is the serve's bounce in the far half.
		int impactCount = ball.impactCount;
		for (int i = 0; i < 100 && ball.impactCount == impactCount; i++)
		{
			ball.step();
		}
		assertTrue(ball.posZ > 17685);
		
		// onBodyMoved keeps the far racket where the ball crosses its plane, so it returns the
		// ball toward the near end.
		for (int i = 0; i < 100 && ball.hitCount == 0; i++)
		{
			ball.step();
		}
		assertEquals(1, ball.hitCount);
		assertTrue(ball.velZ < 0);
		
		// The near racket goes to the side away from the ball's landing point and misses.
		int key = canvas.getKeyCode((ball.markerX > 9145) ? Canvas.LEFT : Canvas.RIGHT);
		for (int i = 0; i < 20; i++)
		{
			canvas.keyPressed(key);
		}
		impactCount = ball.impactCount;
		// Two floor bounces without a racket contact end the rally through onBodyImpact.
		for (int i = 0; i < 300 && canvas.gameState == 35; i++)
		{
			ball.step();
		}
		assertTrue(canvas.gameState != 35);
		assertEquals(1, ball.hitCount);
		assertTrue(ball.impactCount >= impactCount + 2);
		
		// Between rallies FIRE serves again.
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(35, canvas.gameState);
	}
}
