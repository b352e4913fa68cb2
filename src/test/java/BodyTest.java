/*
 * Drives Body objects step by step against the canvas from Midlet.paused and pins the numbers they
 * reach: the fall and bounces of a flight, reflection off rackets, walls and collision boxes, tilt
 * and time scale, the shot solvers and curve prediction, and what the drawing calls leave on an
 * image. Bodies are built directly with the canvas passed in, and gameState is set to 0 before and
 * after each test so MainCanvas treats it as between rallies. At the normal time scale a step
 * moves a body by a tenth of its velocity, as timeScaleAndAccelerationChangeTheStep pins, and most
 * expected positions below follow from that.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BodyTest
{
	/**
	 * The value that firstImpactX, markerX and unfilled curve entries read as when unset, as the
	 * assertions below expect.
	 */
	private static final int UNSET = -118850;
	
	private MainCanvas canvas;
	
	@Before
	public void pause() throws Exception
	{
		canvas = Midlet.paused();
		// 0 is GAME_WAIT, so MainCanvas.onBodyMoved leaves the far racket alone; a test that needs
		// a rally sets 35 itself.
		canvas.gameState = 0;
	}
	
	@After
	public void resume()
	{
		// Restored after each test because racketContactCallsTheGameOnlyInARally leaves the shared
		// canvas in a rally.
		canvas.gameState = 0;
		Midlet.resume();
	}
	
	private Body ball(int x, int y, int z, int velX, int velY, int velZ)
	{
		Body body = new Body(canvas, 6);
		body.setState(new int[] {x, y, z}, new int[] {velX, velY, velZ}, null);
		return body;
	}
	
	private Body racket(int x, int y, int z)
	{
		// Built as MainCanvas builds its rackets, with a last argument of 1, and placed afterwards
		// through the setters.
		Body body = new Body(canvas, 0, 0, 0, 1);
		body.setPosX(x);
		body.setPosY(y);
		body.setPosZ(z);
		return body;
	}
	
	private static int field(Body body, String name) throws Exception
	{
		// Reads a private int by reflection, for state Body offers no getter for.
		Field field = Body.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(body);
	}
	
	private static void stepToImpact(Body body)
	{
		int impactCount = body.impactCount;
		// Steps at most 200 times until impactCount changes, then requires it rose by exactly one,
		// so a flight that never lands fails here.
		for (int i = 0; i < 200 && body.impactCount == impactCount; i++)
		{
			body.step();
		}
		assertEquals(impactCount + 1, body.impactCount);
	}
	
	// Flies a body with the velocity in v to its first floor bounce and checks it lands at target.
	private void landsAt(Body body, int[] v, int[] target)
	{
		body.setVelX(v[0]);
		body.setVelY(v[1]);
		body.setVelZ(v[2]);
		stepToImpact(body);
		// The tolerance is one step's travel on that axis, a tenth of the speed, plus 100, since
		// the bounce falls somewhere inside a step.
		assertEquals(target[0], body.posX, Math.abs(body.velX) / 10 + 100);
		assertEquals(target[2], body.posZ, Math.abs(body.velZ) / 10 + 100);
	}
	
	@Test
	public void flightFallsAndBouncesOffTheFloorWithTheCourtLosses()
	{
		Body body = ball(9000, 1000, 10000, 1000, 0, 1000);
		body.step();
		// From rest one step takes 996 off velY, the per-step fall the later expected values build
		// on.
		assertEquals(-996, body.velY);
		assertTrue(body.posY < 1000);
		
		stepToImpact(body);
		// 900 is 1000 less 10 percent, the canvas's lossX and lossZ; velY has turned upward.
		assertEquals(900, body.velX);
		assertEquals(900, body.velZ);
		assertTrue(body.velY > 0);
		assertEquals(body.prevY, body.posY);
		assertTrue(body.posY > 0);
		
		// A body launched upward from the floor leaves it.
		body = ball(9000, 0, 10000, 0, 5000, 0);
		body.step();
		assertTrue(body.posY > 0);
		assertEquals(0, body.impactCount);
	}
	
	@Test
	public void ceilingAndWallsMirrorTheBall()
	{
		Body ceiling = ball(9000, 9900, 10000, 0, 5000, 0);
		ceiling.step();
		assertEquals(9662, ceiling.posY);
		// 5000 less one step's 996 is 4004, reversed at the ceiling and kept at 80 percent,
		// matching the canvas's lossY of 20.
		assertEquals(-4004 * 80 / 100, ceiling.velY);
		
		Body side = ball(18200, 5000, 10000, 2000, 0, 0);
		side.step();
		// 18200 plus a tenth of 2000 overshoots the sideline at 18290 by 110, and 18180 is that
		// overshoot mirrored back.
		assertEquals(18180, side.posX);
		assertEquals(-200, side.velX);
		
		Body end = ball(9000, 5000, 36500, 0, 0, 2000);
		end.step();
		// A body already beyond the far baseline at 35370 stays put, with velZ reversed and cut,
		// and the contact counts as an impact.
		assertEquals(36500, end.posZ);
		assertEquals(-200, end.velZ);
		assertEquals(1, end.impactCount);
	}
	
	@Test
	public void racketPlaneReflectsInsideItsBoxAndPassesOutside()
	{
		Body racket = racket(9000, 2000, 20000);
		// With a bounce loss of 30 the racket sends back 7000 of the 10000.
		racket.setBounceLoss(30);
		Body inside = ball(9000, 2000, 18500, 0, 0, 10000);
		Body outside = ball(9600, 2000, 18500, 0, 0, 10000);
		inside.addBody(racket);
		outside.addBody(racket);
		
		inside.step();
		inside.step();
		// The first step reaches 19500; the second would cross the racket plane at 20000, so the
		// body stays at 19500 moving back and both bodies count the hit.
		assertEquals(19500, inside.posZ);
		assertEquals(-7000, inside.velZ);
		assertEquals(1, inside.hitCount);
		assertEquals(1, racket.hitCount);
		
		outside.step();
		outside.step();
		// At x 9600, 600 to the side of the racket, the same flight passes the plane: 18500 plus
		// two steps of 1000.
		assertEquals(20500, outside.posZ);
		assertEquals(0, outside.hitCount);
	}
	
	@Test
	public void racketContactCallsTheGameOnlyInARally()
	{
		// canvas.ball holds both of the canvas's rackets; from z 3500 at -10000 it crosses the
		// near racket at 2000 in the second step.
		Body ball = canvas.ball;
		ball.setState(new int[] {canvas.near.posX, 2000, 3500}, new int[] {0, 0, -10000}, null);
		ball.setMarker(-1, -1, 1);
		ball.step();
		ball.step();
		// Outside a rally the ball comes back at full speed and its marker stays at the -1 set
		// above, so nothing re-aimed it.
		assertEquals(10000, ball.velZ);
		assertEquals(-1, ball.markerX);
		
		// In a rally the game sends the ball back to a marked point of the far half.
		canvas.gameState = 35;
		ball.setState(new int[] {canvas.near.posX, 2000, 3500}, new int[] {0, 0, -10000}, null);
		ball.step();
		ball.step();
		// In a rally MainCanvas.onBodyMoved finds the near racket, below NET_Z, as returner and
		// aims at the far half; aimBall picks x from 1000 to 17290, so markerX is at least 1000.
		assertTrue(ball.velZ != 10000);
		assertTrue(ball.markerX >= 1000);
	}
	
	@Test
	public void impactsKeepTheTiltAndTheFirstHardBounceRecordsItsX() throws Exception
	{
		Body body = ball(5000, 9000, 10000, 1000, 0, 0);
		stepToImpact(body);
		int firstImpactX = field(body, "firstImpactX");
		// The first impact of a fall from 9000 records firstImpactX at the landing x, within 100.
		assertEquals(body.posX, firstImpactX, 100);
		
		// A tilt of 40 comes out of the next impact as 26, while firstImpactX keeps its first
		// value until resetFirstImpact.
		body.setTilt(40);
		stepToImpact(body);
		assertEquals(26, field(body, "tilt"));
		assertEquals(firstImpactX, field(body, "firstImpactX"));
		body.resetFirstImpact();
		assertEquals(UNSET, field(body, "firstImpactX"));
		
		// A drop from 1000 at rest leaves firstImpactX unset, unlike the fall from 9000 above.
		Body soft = ball(5000, 1000, 10000, 0, 0, 0);
		stepToImpact(soft);
		assertEquals(UNSET, field(soft, "firstImpactX"));
	}
	
	@Test
	public void tiltIsClampedAndAddsItsDampingToTheFloorBounce()
	{
		Body positive = ball(9000, 1000, 10000, 1000, 0, 0);
		positive.setTilt(100);
		// Against the plain bounce's 900, a positive tilt leaves velX at 700 and a negative one at
		// 900; tiltDirection reads 2, 1 and 0 for positive, negative and no tilt.
		assertEquals(2, positive.tiltDirection());
		stepToImpact(positive);
		assertEquals(700, positive.velX);
		
		Body negative = ball(9000, 1000, 10000, 1000, 0, 0);
		negative.setTilt(-100);
		assertEquals(1, negative.tiltDirection());
		stepToImpact(negative);
		assertEquals(900, negative.velX);
		
		negative.setTilt(0);
		assertEquals(0, negative.tiltDirection());
	}
	
	@Test
	public void timeScaleAndAccelerationChangeTheStep()
	{
		Body normal = ball(9000, 5000, 10000, 1000, 0, 0);
		Body fast = ball(9000, 5000, 10000, 1000, 0, 0);
		// Time scale 200 doubles the step, so x moves 200 instead of 100, and accY 10000 leaves y
		// at 5000 through the step.
		fast.setTimeScale(200);
		fast.setAccY(10000);
		normal.step();
		fast.step();
		assertEquals(9100, normal.posX);
		assertEquals(9200, fast.posX);
		assertEquals(5000, fast.posY);
		
		// A negative time scale reads back as 1.
		fast.setTimeScale(-5);
		assertEquals(1, fast.getTimeScale());
		
		// Null position and velocity leave the body not moving.
		fast.setState(null, null, null);
		assertFalse(fast.isMoving());
		assertTrue(normal.isMoving());
	}
	
	@Test
	public void collisionBoxesBlockTheirYAndXPlanes()
	{
		Body floor = racket(9000, 3000, 10000);
		// Flags 3 make the box block the y plane at 3000, so the body falling from 4500 rebounds
		// above it within three steps.
		floor.setCollision(4000, 4000, 3);
		Body falling = ball(9000, 4500, 10000, 0, -5000, 0);
		falling.addBody(floor);
		for (int i = 0; i < 3; i++)
		{
			falling.step();
		}
		assertTrue(falling.velY > 0);
		assertTrue(falling.posY > 3000);
		
		// A move that ends exactly on the plane crosses it.
		Body wall = racket(9000, 3000, 10000);
		wall.setCollision(4000, 4000, 12);
		Body sliding = ball(7000, 3000, 10000, 10000, 0, 0);
		// accY 10000 keeps y at 3000, as in timeScaleAndAccelerationChangeTheStep, so only the x
		// plane with flags 12 is met.
		sliding.setAccY(10000);
		sliding.addBody(wall);
		sliding.step();
		sliding.step();
		// From 7000 at velX 10000 two steps end exactly on the wall's x of 9000, and velX reversed
		// at full speed shows that counts as a crossing.
		assertEquals(9000, sliding.posX);
		assertEquals(-10000, sliding.velX);
	}
	
	@Test
	public void collisionListAddsRemovesAndClears()
	{
		Body racket = racket(9000, 2000, 20000);
		Body body = ball(9000, 2000, 18500, 0, 0, 10000);
		body.addBody(racket);
		// Removing the racket, or clearing the list below, lets through the flight that the racket
		// test reflects, so hitCount stays 0.
		body.removeBody(racket);
		body.step();
		body.step();
		assertEquals(0, body.hitCount);
		
		body.setState(new int[] {9000, 2000, 18500}, new int[] {0, 0, 10000}, null);
		body.addBody(racket);
		body.clearBodies();
		body.step();
		body.step();
		assertEquals(0, body.hitCount);
	}
	
	@Test
	public void resetRestoresTheBody()
	{
		Body black = new Body(canvas, 10);
		black.setState(new int[] {100, 200, 300}, new int[] {1, 2, 3}, null);
		black.setSprite(new ItemCursor(canvas.spriteSheet, 3, 0));
		black.setTimeScale(50);
		black.step();
		// A body built with kind 10 resets to kind 6 with position zeroed, no motion, time scale
		// 100, step count 0 and no sprite; a racket body resets to kind -1.
		black.reset();
		assertEquals(6, black.kind);
		assertEquals(0, black.posX + black.posY + black.posZ);
		assertFalse(black.isMoving());
		assertEquals(100, black.getTimeScale());
		assertEquals(0, black.stepCount);
		assertNull(black.getSprite());
		
		Body racket = racket(1, 2, 3);
		racket.reset();
		assertEquals(-1, racket.kind);
		
		Body body = ball(5000, 5000, 5000, 0, -20000, 0);
		stepToImpact(body);
		body.resetImpactCount();
		assertEquals(0, body.impactCount);
	}
	
	@Test
	public void shotsReachTheirTargets()
	{
		// Each solver starts from a body at (5000, 1000, 3000) aiming at the same target, and the
		// result is flown to its first bounce.
		int[] v = new int[4];
		int[] target = {12000, 0, 30000};
		
		Body body = ball(5000, 1000, 3000, 0, 0, 0);
		assertEquals(0, body.aimAt(v, target, 5000));
		landsAt(body, v, target);
		
		body = ball(5000, 1000, 3000, 0, 0, 0);
		assertEquals(0, body.aimWithin(v, 0, target, 0));
		landsAt(body, v, target);
		
		body = ball(5000, 1000, 3000, 0, 0, 0);
		// aimIntercept gets speed 20000 and the net height 1400; the velocity's length comes back
		// within 200 of that speed.
		assertEquals(0, body.aimIntercept(v, target, 20000, 1400));
		assertEquals(20000, Body.lengthOf(v[0], v[1], v[2], 0), 200);
		landsAt(body, v, target);
		
		body = ball(5000, 1000, 3000, 0, 0, 0);
		// setVelocityToward sets the body's own velocity, copied into v for landsAt.
		assertEquals(0, body.setVelocityToward(target, 2000));
		v[0] = body.velX;
		v[1] = body.velY;
		v[2] = body.velZ;
		landsAt(body, v, target);
	}
	
	@Test
	public void shotSolversRefuseWhatTheyCannotReach()
	{
		int[] v = new int[4];
		Body body = ball(5000, 7000, 3000, 0, 0, 0);
		// A body at y 7000, above the apex 5000, or a target at y 6000 or 7000, cannot be reached
		// and the solvers return -1.
		assertEquals(-1, body.aimAt(v, new int[] {9000, 0, 30000}, 5000));
		assertEquals(-1, body.aimWithin(v, 0, new int[] {9000, 0, 30000}, 0));
		body = ball(5000, 1000, 3000, 0, 0, 0);
		assertEquals(-1, body.aimAt(v, new int[] {9000, 6000, 30000}, 5000));
		assertEquals(-1, body.aimWithin(v, 0, new int[] {9000, 7000, 30000}, 0));
		
		body = ball(5000, 1000, 3000, 0, 0, 0);
		// A target at z 17800, just past NET_Z at 17685, is refused by aimWithin.
		assertEquals(-1, body.aimWithin(v, 0, new int[] {9000, 0, 17800}, 0));
		assertEquals(-1, body.aimIntercept(v, new int[] {9000, 6000, 20000}, 5000, 1400));
		try
		{
			// A target at the body's own z throws IllegalArgumentException; assertTrue(false)
			// fails the test if nothing is thrown.
			body.aimIntercept(v, new int[] {9000, 0, 3000}, 20000, 1400);
			assertTrue(false);
		}
		catch (IllegalArgumentException e)
		{
		}
		
		// tempVector is the canvas's shared scratch vector; seeding it tells the staged 33 apart
		// from the body's own velZ of 0 after the failed call.
		canvas.tempVector[0] = 11;
		canvas.tempVector[1] = 22;
		canvas.tempVector[2] = 33;
		assertEquals(-1, body.setVelocityToward(new int[] {9000, 0, 20000}, 0));
		assertEquals(33, body.velZ);
		
		// A velocity with no z part never reaches the net plane, so projectToCenter returns -1.
		assertEquals(-1, body.projectToCenter(new int[3], new int[] {100, 100, 0}));
	}
	
	@Test
	public void projectToCenterFindsTheFlightOnTheNetPlane()
	{
		Body body = ball(5000, 1000, 3000, 2000, 8000, 14000);
		int[] point = new int[3];
		assertEquals(0, body.projectToCenter(point, new int[] {2000, 8000, 14000}));
		// The point lies on the net plane at NET_Z 17685; stepping the real flight until it
		// crosses that z checks x and y within 200 and 700.
		assertEquals(17685, point[2]);
		
		while (body.posZ < 17685)
		{
			body.step();
		}
		assertEquals(body.posX, point[0], 200);
		assertEquals(body.posY, point[1], 700);
	}
	
	@Test
	public void curvePredictsTheFlightAndItsBounce()
	{
		Body body = ball(5000, 1000, 3000, 2000, 8000, 14000);
		body.updateCurve();
		int[][] curve = body.curve;
		// For this flight entries 8 and 9 read UNSET, the second column of the sampled entries
		// rises, and interpolateCurve at a sample's second value returns its first.
		assertEquals(UNSET, curve[8][0]);
		assertEquals(UNSET, curve[9][1]);
		assertTrue(curve[0][1] < curve[3][1] && curve[3][1] < curve[6][1] && curve[6][1] < curve[12][1]);
		assertEquals(curve[4][0], body.interpolateCurve(curve[4][1]));
		assertEquals(curve[13][0], body.interpolateCurve(curve[13][1]));
		
		// roundedTimeTo counts steps to a z, here to the net before the bounce and to 30000 after
		// it, each checked within one step of the flown count.
		int beforeBounce = body.roundedTimeTo(17685);
		int afterBounce = body.roundedTimeTo(30000);
		int stepsToNet = 0;
		int landing = 0;
		int steps = 0;
		while (body.posZ < 30000)
		{
			body.step();
			steps++;
			stepsToNet = (body.posZ < 17685) ? steps : stepsToNet;
			// landing holds posZ at the first impact, compared with curve[3][1] within 1500.
			landing = (body.impactCount == 1 && landing == 0) ? body.posZ : landing;
		}
		assertEquals(beforeBounce, stepsToNet + 1, 1);
		assertEquals(afterBounce, steps, 1);
		assertEquals(curve[3][1], landing, 1500);
	}
	
	@Test
	public void moveToScalesTimeOrJumpsAlongTheFlight()
	{
		Body body = ball(5000, 1000, 3000, 2000, 8000, 14000);
		// From z 3000 at velZ 14000 the net is 14685 away, about 10.5 normal steps of 1400; done
		// in 5 steps that needs a scale of 209.
		body.moveTo(17685, 5);
		assertEquals(209, body.getTimeScale());
		for (int i = 0; i < 5; i++)
		{
			assertTrue(body.posZ < 17685);
			body.step();
		}
		assertTrue(body.posZ >= 17685);
		
		body = ball(5000, 8000, 0, 0, 0, 10000);
		body.moveTo(10000, 10);
		assertEquals(99, body.getTimeScale());
		// Asking for 2000 steps drives the scale down to 1 after a step.
		body.moveTo(10000, 2000);
		body.step();
		assertEquals(1, body.getTimeScale());
		body = ball(5000, 8000, 0, 0, 0, 1000);
		// 100 normal steps of 100 squeezed into 2 would need 5000, and the scale comes out at
		// 4000.
		body.moveTo(10000, 2);
		body.step();
		assertEquals(4000, body.getTimeScale());
		
		body = ball(5000, 1000, 3000, 2000, 8000, 14000);
		// A count of 0 jumps along the flight: z gains 7000 at velZ 14000, half a unit, so x gains
		// 1000 to 6000 and y gains 4000 less a fall of 1250 to 3750.
		body.moveTo(10000, 0);
		assertEquals(10000, body.posZ);
		assertEquals(6000, body.posX);
		assertEquals(3750, body.posY);
		
		assertEquals(3950, body.trajectoryY(2000));
		// 16248 is the length of the starting velocity (2000, 8000, 14000), the square root of
		// 264000000; lengthOf(3, 4, 12) is 13.
		assertEquals(16248, body.magnitude(), 1);
		assertEquals(13, Body.lengthOf(3, 4, 12, 0));
	}
	
	@Test
	public void drawingShowsTheBallItsCursorMarkerAndRacket()
	{
		Image image = Image.createImage(128, 160);
		Body body = ball(9000, 3000, 10000, 0, 0, 5000);
		body.step();
		// Without a sprite the screen point reads white; with animation 3 of the game sheet, the
		// ball's BALL_ANIM, it takes the sheet's colour.
		body.drawSprite(image.getGraphics());
		assertEquals(0xffffff, pixel(image, body.screenXY[0], body.screenXY[1]));
		
		body.setSprite(new ItemCursor(canvas.spriteSheet, 3, 0));
		body.drawSprite(image.getGraphics());
		assertEquals(0xf0e628, pixel(image, body.screenXY[0], body.screenXY[1]));
		
		Image blank = Image.createImage(128, 160);
		// A fresh body's drawMarker leaves the projected court corner (0, 0, 0) white.
		ball(9000, 3000, 10000, 0, 0, -5000).drawMarker(blank.getGraphics());
		int[] xy = new int[2];
		canvas.project(xy, 0, 0, 0);
		assertEquals(0xffffff, pixel(blank, xy[0], xy[1]));
		canvas.animFrame = 0;
		// With animFrame 0 drawAim marks the floor point below the body.
		body.drawAim(image.getGraphics());
		canvas.project(xy, body.posX, 0, body.posZ);
		assertEquals(0x141414, pixel(image, xy[0], xy[1]));
		
		body.setMarker(4000, 30000, 1);
		body.drawMarker(image.getGraphics());
		canvas.project(xy, 4000, 0, 30000);
		assertEquals(0xe61e1e, pixel(image, xy[0], xy[1]));
		
		// Drawing with the body at 31000, beyond the marker's 30000, and then at 20000 leaves the
		// fresh image white at the marker and markerX back at UNSET.
		body.setPosZ(31000);
		image = Image.createImage(128, 160);
		body.drawMarker(image.getGraphics());
		body.setPosZ(20000);
		body.drawMarker(image.getGraphics());
		assertEquals(0xffffff, pixel(image, xy[0], xy[1]));
		assertEquals(UNSET, body.markerX);
		
		Body racket = racket(9000, 2000, 20000);
		racket.drawBody(image.getGraphics());
		assertEquals(0x2828dc, pixel(image, racket.screenXY[0], racket.screenXY[1]));
	}
	
	/**
	 * getRGB gives ARGB, and the mask drops alpha so colours compare as 0xRRGGBB.
	 */
	static int pixel(Image image, int x, int y)
	{
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0] & 0xffffff;
	}
}
