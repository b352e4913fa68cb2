import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas implements Runnable
{
	// Set until startApp shows the canvas; the game loop steps and paints only while it is clear.
	public static boolean paused = true;
	
	// Value of gameState while a rally is on.
	final static int GAME_RALLY = 35;
	
	// Value of gameState between rallies.
	private final static int GAME_WAIT = 0;
	
	// Z of the net plane and its height.
	private final static int NET_Z = 17685;
	private final static int NET_HEIGHT = 1400;
	
	// Z of the near and far baselines.
	private final static int COURT_NEAR = 0;
	/**
	 * The far baseline is twice the net's z, so the net sits midway: 2 * 17685 = 35370.
	 */
	private final static int COURT_FAR = 35370;
	
	// Z of the near and far rackets; their y and starting x.
	private final static int RACKET_NEAR_Z = 2000;
	/**
	 * Set 2000 in from the far baseline, mirroring the near racket's 2000 from z 0.
	 */
	private final static int RACKET_FAR_Z = 33370;
	private final static int RACKET_Y = 2000;
	/**
	 * Half the court width of 18290, so both rackets start centred; CAMERA_X matches to centre the
	 * view.
	 */
	private final static int RACKET_X = 9145;
	
	// How far LEFT and RIGHT move the near racket; the racket is 1000 wide.
	private final static int RACKET_STEP = 1000;
	
	// The camera: x, height, z, the horizontal and vertical scale of the view and the screen y
	// of the camera's height.
	private final static int CAMERA_X = 9145;
	private final static int CAMERA_Y = 30000;
	private final static int CAMERA_Z = -30000;
	private final static int VIEW_X = 192;
	private final static int VIEW_Y = 194;
	private final static int VIEW_TOP = -53;
	
	// Lowest apex of a shot; its bounce stays within the height of the near racket.
	private final static int APEX = 5000;
	
	// Animation of the ball and frame of the landing marker, 1-based.
	private final static int BALL_ANIM = 3;
	private final static int MARKER_FRAME = 1;
	
	// Milliseconds of one tick of the game loop.
	private final static int TICK = 50;
	
	// The loaded sprite sheet.
	public ItemModel spriteSheet;
	
	// Game options; settings[3] picks the impact effect animation.
	public int[] settings = new int[4];
	
	// The court's bounce losses in percent.
	public int lossX = 10, lossY = 20, lossZ = 10;
	
	// GAME_RALLY while a rally is on.
	public int gameState = GAME_WAIT;
	
	// Alternates 0 and 1 every tick.
	public int animFrame = 0;
	
	// Shared scratch vectors.
	public int[] tempVector = new int[4];
	public int[] tempPosition = new int[3];
	
	// The ball and the two rackets.
	Body ball, near, far;
	
	// Floor bounces of the ball since the last racket contact.
	private int bounces = 0;
	
	// The racket that touched the ball in the current step, or null.
	private Body returner = null;
	
	private final Random random = new Random();
	
	// Screen positions for drawing the court.
	private final int[] from = new int[2];
	private final int[] to = new int[2];
	
	// Loads the sprite sheet, builds the ball and the rackets and starts the game thread.
	public MainCanvas()
	{
		setFullScreenMode(true);
		
		spriteSheet = new ItemModel();
		spriteSheet.load(readResource("/sprites.bin"), 0);
		spriteSheet.createImages(0, 0, 0, 0);
		spriteSheet.charTable = readResource("/chars.bin");
		
		ball = new Body(this, Body.BODY_ALL_PARTICLE);
		ball.setSprite(new ItemCursor(spriteSheet, BALL_ANIM, 0));
		
		near = new Body(this, RACKET_X, RACKET_Y, RACKET_NEAR_Z, 1);
		far = new Body(this, RACKET_X, RACKET_Y, RACKET_FAR_Z, 1);
		placeRacket(near, RACKET_NEAR_Z);
		placeRacket(far, RACKET_FAR_Z);
		
		// Only the ball carries the rackets in its collision list, so only ball and racket
		// contacts reach onBodyHit.
		ball.addBody(near);
		ball.addBody(far);
		
		// The ball rests on the floor in front of the near racket until the first serve.
		ball.setPosX(RACKET_X);
		ball.setPosZ(RACKET_NEAR_Z + 500);
		
		// The thread starts before the canvas is current; run waits for that itself.
		new Thread(this).start();
	}
	
	// Sets the static state of the canvas.
	public static void init()
	{
		paused = true;
	}
	
	// Frees memory.
	public static void gcAndPause()
	{
		System.gc();
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	private static byte[] readResource(String name)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		
		try
		{
			InputStream in = MainCanvas.class.getResourceAsStream(name);
			// read returns -1 at end of stream. If the resource cannot be opened or read, the
			// exception is printed and whatever was read so far, possibly nothing, is returned.
			for (int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return out.toByteArray();
	}
	
	private void placeRacket(Body racket, int z)
	{
		racket.setPosX(RACKET_X);
		racket.setPosY(RACKET_Y);
		racket.setPosZ(z);
	}
	
	// The game loop.
	public void run()
	{
		// GloftRG09 makes this canvas current only after the constructor that starts this thread.
		while (GloftRG09.current != this)
		{
			sleep();
		}
		
		// The loop and the thread end once another displayable becomes current.
		while (GloftRG09.current == this)
		{
			if (!paused)
			{
				ball.step();
				animFrame ^= 1;
				repaint();
			}
			sleep();
		}
	}
	
	private static void sleep()
	{
		try
		{
			Thread.sleep(TICK);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	protected void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case Canvas.FIRE:
				// FIRE is ignored during a rally, so a serve cannot restart a rally in progress.
				if (gameState != GAME_RALLY)
				{
					serve();
				}
				break;
				
			case Canvas.LEFT:
				// Keeps the racket on the court, 0 to 18290. From 9145 the steps reach 145 going
				// left; going right, 18145 is followed by 18290.
				near.setPosX(max(near.posX - RACKET_STEP, 0));
				break;
				
			case Canvas.RIGHT:
				near.setPosX(min(near.posX + RACKET_STEP, 18290));
				break;
				
			default:
				break;
		}
	}
	
	// Puts the ball in front of the near racket and sends it to the far half.
	private void serve()
	{
		// Null velocity here; aimBall below sets it.
		ball.setState(new int[] {near.posX, near.posY, near.posZ + 500}, null, null);
		
		// The serve lands between z 20685 and 31370, beyond the net and short of the far racket.
		aimBall(NET_Z + 3000, RACKET_FAR_Z - 2000);
		
		ball.hitCount = 0;
		ball.resetFirstImpact();
		bounces = 0;
		gameState = GAME_RALLY;
	}
	
	// Aims the ball at a random point between the z values zMin and zMax and marks it.
	private void aimBall(int zMin, int zMax)
	{
		// tempPosition and tempVector are shared scratch, overwritten by the next aim.
		int[] target = tempPosition;
		
		// Keeps the target 1000 inside each sideline of the 0 to 18290 court.
		target[0] = randomInt(1000, 17290);
		target[1] = 0;
		target[2] = randomInt(zMin, zMax);
		
		// The apex is never below the ball's own height. When aimAt refuses, the ball keeps its
		// velocity but the marker is still moved.
		if (ball.aimAt(tempVector, target, max(ball.posY, APEX)) == 0)
		{
			ball.setVelX(tempVector[0]);
			ball.setVelY(tempVector[1]);
			ball.setVelZ(tempVector[2]);
		}
		
		ball.setMarker(target[0], target[2], MARKER_FRAME);
	}
	
	// Counts the ball's floor bounces; the second one ends the rally.
	public void onBodyImpact(Body body, int x, int y, int z)
	{
		// Only floor impacts of the ball count. Racket contact resets the count, so two bounces
		// without a return end the rally.
		if ((body == ball) && (y == 0) && (++bounces == 2))
		{
			gameState = GAME_WAIT;
		}
	}
	
	// Called at the end of every step of a moving ball.
	public void onBodyMoved(Body body)
	{
		// The step that touched a racket is over, so the ball is sent to the other half.
		if (returner != null)
		{
			// A far-side returner sends the ball to z 4000 to 14685 in the near half; a near one
			// to 20685 to 31370.
			if (returner.posZ > NET_Z)
				aimBall(RACKET_NEAR_Z + 2000, NET_Z - 3000);
			else
				aimBall(NET_Z + 3000, RACKET_FAR_Z - 2000);
			
			// Cleared so each contact is aimed only once.
			returner = null;
		}
		
		// In a rally the far racket moves to where the ball crosses its plane.
		if ((gameState == GAME_RALLY) && (body.velZ > 0))
		{
			// The long cast stops the product overflowing int. Example: ball at z 13370, velX 500,
			// velZ 1000 puts the racket at posX + 20000 * 500 / 1000 = posX + 10000.
			far.setPosX(body.posX + (int) ((long) (RACKET_FAR_Z - body.posZ) * body.velX / body.velZ));
			far.setPosY(body.posY + body.velY / 20);
		}
	}
	
	// Body calls this twice for one contact, the second time with the two swapped.
	public void onBodyHit(Body body, Body by)
	{
		// Of the two calls for one contact, only the one with the ball as by records the racket.
		if (by == ball)
		{
			returner = body;
			bounces = 0;
		}
	}
	
	// Puts body in the first free slot of list.
	public void addBody(Body[] list, Body body)
	{
		// A full list drops body; a body already present is added again.
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] == null)
			{
				list[i] = body;
				return;
			}
		}
	}
	
	// Clears the slot of body in list.
	public void removeBody(Body[] list, Body body)
	{
		// Does not stop at the first match, so every copy of body is cleared.
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] == body)
			{
				list[i] = null;
			}
		}
	}
	
	// Projects a point of the court onto the screen, seen from behind the near end.
	public void project(int[] screenXY, int x, int y, int z)
	{
		// Every court z is at least 0, so depth is at least 30000 and never zero.
		int depth = z - CAMERA_Z;
		
		// Example: the near baseline centre (9145, 0, 0) projects to x 64, y -53 + 30000 * 194 /
		// 30000 = 141. The far baseline centre gives y -53 + 5820000 / 65370 = 36.
		screenXY[0] = 64 + (x - CAMERA_X) * VIEW_X / depth;
		screenXY[1] = VIEW_TOP + (CAMERA_Y - y) * VIEW_Y / depth;
	}
	
	protected void paint(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0x206020);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// The court lines and the net.
		g.setColor(0xffffff);
		drawLine(g, 0, 0, COURT_NEAR, 18290, 0, COURT_NEAR);
		drawLine(g, 0, 0, COURT_FAR, 18290, 0, COURT_FAR);
		drawLine(g, 0, 0, COURT_NEAR, 0, 0, COURT_FAR);
		drawLine(g, 18290, 0, COURT_NEAR, 18290, 0, COURT_FAR);
		drawLine(g, 0, 0, NET_Z, 18290, 0, NET_Z);
		drawLine(g, 0, NET_HEIGHT, NET_Z, 18290, NET_HEIGHT, NET_Z);
		drawLine(g, 0, 0, NET_Z, 0, NET_HEIGHT, NET_Z);
		drawLine(g, 18290, 0, NET_Z, 18290, NET_HEIGHT, NET_Z);
		
		// Far before near and the ball last, so nearer things are painted over farther ones.
		far.drawBody(g);
		near.drawBody(g);
		ball.drawMarker(g);
		ball.drawAim(g);
		ball.drawSprite(g);
		
		spriteSheet.drawText(g, String.valueOf(ball.hitCount), 4, 8, 0);
	}
	
	private void drawLine(Graphics g, int x1, int y1, int z1, int x2, int y2, int z2)
	{
		project(from, x1, y1, z1);
		project(to, x2, y2, z2);
		g.drawLine(from[0], from[1], to[0], to[1]);
	}
	
	// Uniform random integer from lo to hi, both included.
	public int randomInt(int lo, int hi)
	{
		// hi must be at least lo, or nextInt throws.
		return lo + random.nextInt(hi - lo + 1);
	}
	
	public static int minInt(int a, int b)
	{
		return (a < b) ? a : b;
	}
	
	public int abs(int a)
	{
		return (a < 0) ? -a : a;
	}
	
	public long absLong(long a)
	{
		return (a < 0) ? -a : a;
	}
	
	public int sign(int a)
	{
		return (a > 0) ? 1 : ((a < 0) ? -1 : 0);
	}
	
	public int min(int a, int b)
	{
		return minInt(a, b);
	}
	
	public int max(int a, int b)
	{
		return (a > b) ? a : b;
	}
	
	// True only when both are non-zero with the same sign.
	public boolean sameSign(int a, int b)
	{
		return ((a > 0) && (b > 0)) || ((a < 0) && (b < 0));
	}
	
	// The integer square root, found bit by bit and exact for every long; 0 for values <= 0.
	// n is the precision the callers ask for, which the exact method does not need.
	public static int sqrt(long value, int n)
	{
		long root = 0;
		// The largest power of four a long holds.
		long bit = 1L << 62;
		
		if (value <= 0)
		{
			return 0;
		}
		
		// Brings bit down to the largest power of four not above value.
		while (bit > value)
		{
			bit >>= 2;
		}
		
		while (bit != 0)
		{
			if (value >= root + bit)
			{
				value -= root + bit;
				// Example: value 10 starts at bit 4, giving root 4 and remainder 6. At bit 1, 6 >=
				// 5 gives root 3, the answer.
				root = (root >> 1) + bit;
			}
			else
			{
				root >>= 1;
			}
			bit >>= 2;
		}
		
		return (int) root;
	}
}
