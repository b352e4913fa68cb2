import javax.microedition.lcdui.Graphics;

public class Body
{
	// Tilt value. [-63..63]
	private final static byte TILT_MAX = 63;
	
	// Marks an unset firstImpactX or marker value.
	private final static int UNSET = -118850;
	
	// Time scale in percent; the simulation step is 4000 / timeScale.
	private int timeScale;
	
	// Scratch buffer for the crossing point of a collision. [x, y, z]
	private int[] hitPoint = new int[3];
	
	// Number of hits with other bodies.
	public int hitCount = 0;
	
	protected MainCanvas world;
	
	// Collision box extents, set by setCollision().
	int boxHeight = 0;
	private int boxWidth = 0;
	
	// Axis mask of the planes this Body blocks.
	private int collideFlags = 0;
	
	// Bounce loss added when another body bounces off this one.
	private int bounceLoss = 0;
	
	// Position.
	public int posX, posY, posZ;
	
	// Position before the last step.
	private int prevX;
	public int prevY, prevZ;
	
	// Predicted impact point of the last bounce.
	private int predX, predY, predZ;
	
	// Velocity.
	public int velX, velY, velZ;
	
	// Acceleration.
	private int accX, accY, accZ;
	
	// Tilt and the vertical acceleration it gives.
	private int tilt, tiltAccel;
	
	// Extra bounce losses that depend on the tilt.
	private int dampX = 0, dampZ = 0, dampY = 0;
	
	// Set after the first step; bounces off bodies start from then on.
	public boolean started = false;
	
	// Kinds of Body.
	private final static byte BODY_NONE = -1;
	final static byte BODY_ALL_PARTICLE = 6;
	private final static byte BODY_BLACK = 10;
	public int kind = BODY_NONE;
	
	// 3D screen's position.
	public final int[] screenXY = new int[2];
	
	// Sprite to be drawn.
	private ItemCursor sprite = null;
	
	// Bodies that this one can collide with.
	private final Body[] bodies;
	
	// Trajectory sample table: {height, bounce index, root selector}.
	private static int CURVE_SAMPLES[][] = {
			{3000, 0, 1},
			{2200, 0, 1},
			{1600, 0, 1},
			{   0, 0, 1},
			{   0, 0, 1},
			{   0, 0, 0},
			{1600, 0, 0},
			{2200, 0, 0},
			{3000, 0, 0},
			{3000, 1, 1},
			{2200, 1, 1},
			{1600, 1, 1},
			{   0, 1, 1},
			{   0, 1, 1},
    };
	
	// Z of the center plane.
	private static final int CENTER_Z = 17685;
	
	// Sampled trajectory points. [x, z]
	public int[][] curve;
	private int[] drawPos;
	
	// Range of flight times. [min, max]
	private int[] rootRange;

	// Variables for calculate.
	private int tmpPos[];
	private int tmpVel[];
	private int tmpDamp[];
	
	// Positions of the last sub-steps.
	private int[][] trail = new int[3][3];

	// X of the marker.
	protected int markerX;
	
	// Z the marker is drawn up to.
	private int markerZ;
	
	// Frame of the marker, 1-based.
	protected int markerFrame;

	// Number of impacts handled.
	public int impactCount;
	
	// X of the first hard floor impact, or UNSET.
	private int firstImpactX;
	
	// Effect animation restarted on the first hard floor impact.
	private ItemCursor effect;
	
	// Number of steps taken.
	public int stepCount;
	private int[][][] history;
	
	// Not used by Body itself.
	public int extra;
	
	// Constructor for a body of the given kind.
	public Body(MainCanvas world, int kind)
	{
		this(world, null, kind);
	}
	
	// Constructor for a body with a fixed collision box that blocks crossings of its z plane.
	public Body(MainCanvas world, int posX, int posY, int posZ, int players)
	{
		// The position and players arguments are not stored; the body starts at 0.
		this(world, 4000, 1000, Body.CTRL_STOP_Z_AXIS, null, 0);
	}
		
	// Constructor
	private Body(MainCanvas world, Body[] bodies, int kind)
	{
		this(world, 0, 0, 0, null, kind);
	}
	
	// Constructor
	private Body(MainCanvas world, int boxHeight, int boxWidth, int collideFlags,
			Body[] bodies, int kind)
	{
		this.world = world;
		
		this.setTilt(0);
		
		this.setTimeScale(100);
		
		this.setCollision(boxHeight, boxWidth, collideFlags);
		
		this.kind = kind;
		
		this.bodies = new Body[18];
		
		for (int i=0; bodies!=null&&i<bodies.length; i++)
		{
			if (i < this.bodies.length)
				this.bodies[i] = bodies[i];
		}
		
		// The random value is discarded; only the generator state advances.
		world.randomInt(0, 0xffffff);

		if ((this.kind == Body.BODY_ALL_PARTICLE) || (this.kind == Body.BODY_BLACK))
		{
			this.curve = new int[14][2];
			this.effect = new ItemCursor(world.spriteSheet, 2 + 2 * world.settings[3], -1);
			this.firstImpactX = UNSET;
			this.markerFrame = 0;
			this.markerX = UNSET;
			this.tmpDamp = new int[3];
			this.tmpVel = new int[3];
			this.tmpPos = new int[3];
			this.history = new int[5][2][3];
			this.rootRange = new int[2];
			this.drawPos = new int[4];
		}
	}	
	
	// Reset all data of Body.
	public final void reset()
	{
		this.setState(null, null, null);
		this.setCollision(0, 0, Body.CTRL_STOP_FLOOR);

		this.clearBodies();
		this.sprite = null;
		this.hitCount = 0;
		
		this.bounceLoss = 0;
		
		this.setTimeScale(100);
		
		this.setPosX(0);
		this.setPosY(0);
		this.setPosZ(0);
		
		this.velX = 0;
		this.velZ = 0;
		this.velY = 0;
		
		if ((this.kind == Body.BODY_ALL_PARTICLE) || (this.kind == Body.BODY_BLACK))
		{
			// A black body turns back into a normal particle on reset.
			this.kind = Body.BODY_ALL_PARTICLE;
			this.impactCount = 0;
			this.firstImpactX = UNSET;
			this.stepCount = 0;
		}
		else
		{
			this.kind = Body.BODY_NONE; // -1
		}
	}

	// Sets position, velocity and acceleration; null means zero.
	public final void setState(int[] loc, int[] vel, int[] acc)
	{
		if (loc == null)
		{
			setPosX(0);
			setPosY(0);
			setPosZ(0);
		}
		else
		{
			setPosX(loc[0]);
			setPosY(loc[1]);
			setPosZ(loc[2]);
		}
		
		if (vel == null)
		{
			velX = 0;
			velY = 0;
			velZ = 0;
		}
		else
		{
			velX = vel[0];
			velY = vel[1];
			velZ = vel[2];
		}
		
		if (acc == null)
		{
			accX = 0;
			accY = 0;
			accZ = 0;
		}
		else
		{
			accX = acc[0];
			accY = acc[1];
			accZ = acc[2];
		}
	}
	
	// Setter posX
	public final void setPosX(int posX)
	{
		this.posX = posX;
		prevX = posX;
		updateScreenPos();
	}

	// Setter posY
	public final void setPosY(int posY)
	{
		this.posY = posY;
		prevY = posY;
		updateScreenPos();
	}
	
	// Setter posZ
	public final void setPosZ(int posZ)
	{
		this.posZ = posZ;
		prevZ = posZ;
		updateScreenPos();
	}

	// Setter - tilt
	public final void setTilt(int tilt)
	{
		if (tilt < -TILT_MAX)
		{
			this.tilt = -TILT_MAX;
		}
		else if (tilt > TILT_MAX)
		{
			this.tilt = TILT_MAX;
		}
		else
		{
			this.tilt = tilt;
		}

		// Negative tilt scales to at most 5000, positive to 8000; tilt 63 gives 8000 and tilt -63
		// gives -5000.
		if (this.tilt <= 0)
		{
			this.tiltAccel = 5000 * this.tilt / TILT_MAX;
		}
		else
		{
			this.tiltAccel = 8000 * this.tilt / TILT_MAX;
		}
			
		// Tilt dependent bounce losses.
		if ((this.kind == Body.BODY_ALL_PARTICLE) ||(this.kind == Body.BODY_BLACK))
		{
			int damp;
			
			if (tilt <= 0)
			{
				// damp is the tilt's share of its maximum in percent, 0 to 100.
				damp = world.abs(this.tiltAccel) * 100 / 5000;
			}
			else
			{
				damp = world.abs(this.tiltAccel) * 100 / 8000;
			}
			
			switch (tiltDirection())
			{
				case Body.TILT_NONE:
					this.dampX = 0;
					this.dampY = 0;
					this.dampZ = 0;
					
					break;
					
				case Body.TILT_NEGATIVE:
					this.dampX = damp * 0 / 100;
					this.dampY = damp * 0 / 100;
					this.dampZ = damp * 0 / 100;
					
					break;
					
				case Body.TILT_POSITIVE:
					this.dampX = damp * 20 / 100;
					this.dampY = damp * 20 / 100;
					this.dampZ = damp * 20 / 100;
					
					break;
					
				// tiltDirection never returns this value, so this case is not reached.
				case Body.TILT_EXTREME:
					this.dampX = 20;
					this.dampY = 15;
					this.dampZ = 20;
					
					break;
				
				default:
					break;
			}
		}
	}
	
	// Returns the sum of currently affecting accelerations before friction is accounted
	private int netAccelY()
	{
		return this.accY + this.tiltAccel - 10000; // gravity: 10000
	}

	// Setter - velX
	public final void setVelX(int velX) { this.velX = velX; }

	// Setter - velY
	public final void setVelY(int velY) { this.velY = velY; }

	// Setter - velZ
	public final void setVelZ(int velZ) { this.velZ = velZ; }

	// Setter - accY
	public final void setAccY(int accY) { this.accY = accY; }

	// With a time, sets the time scale so that z is reached in that time;
	// without one, jumps straight to z.
	public final int moveTo(int z, int time)
	{
		int t;
		int accelY;
		int vY;
		int s;
		
		t = timeTo(z);
		
		if (time != 0)
		{
			// A result of exactly 100 is pulled down to 99 so the scale differs from the normal
			// value.
			if ((t = t / time) == 100)
				t = 99;	
			setTimeScale(t);
		}
		else
		{
			setTimeScale(100);
			
			// t is a 6-bit fixed-point time; with z 64 units ahead and velZ 64, t is 64, one whole
			// unit.
			t = (z - this.posZ << 6) / this.velZ;
			accelY = netAccelY();
			
			setPosX((this.velX * t >> 6) + this.posX);
			
			vY = (this.velY * t >> 6);
			
			// The shift of 13 covers the two 6-bit fixed-point factors of t plus the halving in a
			// * t * t / 2.
			s = (accelY * t * t) >> 13;
			
			setPosY(posY + vY + s);
			setPosZ(z);
		}
		
		return 0;
	}

	// Returns the number of time units it would take to reach a given Z
	private int timeTo(int z)
	{
		int time;

		if (velZ == 0)
		{
			return 0;
		}
		
		if ((kind == Body.BODY_ALL_PARTICLE) || (kind == Body.BODY_BLACK))
		{
			int[][][] log;
			
			log = history;
			
			log[0][0][0] = posX;
			log[0][0][1] = posY;
			log[0][0][2] = posZ;
			log[0][1][0] = velX;
			log[0][1][1] = velY;
			log[0][1][2] = velZ;
			
			buildHistory(log, 2);
			
			// If the target lies before the first landing in the direction of travel, a straight
			// division by velZ gives the time.
			if (world.sameSign(log[1][0][2] - z, velZ)
					|| world.sameSign(z - log[2][0][2], velZ))
			{
				// The factor 1000 gives a time in the same scale moveTo later divides by its time
				// argument.
				return (z - posZ) * 100 * 10 / velZ;
			}
			
			// The target lies behind the first bounce.
			time = ((z - log[1][0][2]) * 100 * 10 / log[1][1][2])
					+ ((log[1][0][2] - posZ) * 100 * 10 / log[0][1][2]);
			
			time = time - 52;
		}
		else
		{
			time = (z - posZ) * 100 * 10 / velZ;
		}
		
		return time;
	}

	public final int roundedTimeTo(int z)
	{
		// Rounds to the nearest hundred; 149 becomes 1 and 150 becomes 2.
		return (timeTo(z) + 50) / 100;
	}

	// Gets the time scale.
	public final int getTimeScale() { return timeScale; }

	// Sets the time scale.
	public final void setTimeScale(int scale)
	{
		if (scale < 1)
			this.timeScale = 1;
		else
			this.timeScale = world.min(scale, 4000);
	}

	// Sets the sprite.
	public final void setSprite(ItemCursor sprite) { this.sprite = sprite; }

	// Gets the sprite.
	public final ItemCursor getSprite() { return sprite; }

	// Adds a Body to this body's collision list.
	public final void addBody(Body body) { world.addBody(bodies, body); }

	// Removes a Body from this body's collision list.
	public final void removeBody(Body body) { world.removeBody(bodies, body); }

	// Removes all bodies from the collision list.
	public final void clearBodies()
	{
		// Assumes bodies has 18 entries, as in the constructor.
		for (int i = 0; i < 18; i++)
		{
			bodies[i] = null;
		}
	}
	
	// Sets the bounce loss
	public final void setBounceLoss(int bounceLoss) { this.bounceLoss = bounceLoss; }

	/**
	 * Sets the collision box of this Body.
	 * 
	 * @param boxHeight
	 * extent checked on y for crossings of x and z planes, on z for crossings of y planes
	 * @param boxWidth
	 * extent checked on x for crossings of y and z planes, on z for crossings of x planes
	 * @param collideFlags
	 * axis mask of the planes this Body blocks
	 */
	public final void setCollision(int boxHeight, int boxWidth, int collideFlags)
	{
		this.boxHeight = boxHeight;
		this.boxWidth = boxWidth;
		this.collideFlags = collideFlags;
	}
	
	// Advances the simulation by one step and handles collisions.
	public void step()
	{
		int subSteps = 4;
		// With timeScale 100 a step is 40 per sub-step; a larger scale gives a shorter step and
		// faster motion.
		int timeElapse = 4000 / this.timeScale;
		
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;
		
		// Axes on which the body rests against a boundary.
		int restingAxes = 0;
	
		// A body lying still against a wall with force into it is frozen on that axis so rounding
		// cannot push it through.
		restingAxes |= (this.posX == 0 && this.velX == 0 && this.accX <= 0) ? Body.CTRL_STOP_X_LOW : 0;
		restingAxes |= (this.posX == 18290 && this.velX == 0 && this.accX >= 0) ? Body.CTRL_STOP_X_HIGH : 0;

		int accel = this.accY + this.tiltAccel - 10000;
		
		restingAxes |= (this.posY == 0 && this.velY == 0 && accel <= 0) ? Body.CTRL_STOP_FLOOR : 0;
		restingAxes |= (this.posY == 10000 && this.velY == 0 && accel >= 0) ? Body.CTRL_STOP_CEIL : 0;

		restingAxes |= (this.posZ == -2000 && this.velZ == 0 && this.accZ <= 0) ? Body.CTRL_STOP_Z_LOW : 0;
		restingAxes |= (this.posZ == 36600 && this.velZ == 0 && this.accZ >= 0) ? Body.CTRL_STOP_Z_HIGH : 0;
		
		for (int i=0; i<subSteps; i++)
		{
			// Advance with acceleration inputs if the body is not stopped. 
			if ((restingAxes & Body.CTRL_STOP_X_AXIS) == 0)
			{
				// Adding half the divisor rounds the division to the nearest whole instead of
				// truncating.
				this.velX += ((timeElapse >>> 1) + this.accX) / timeElapse;
				this.posX += ((timeElapse >>> 1) + (this.velX)) / timeElapse;
				
				// Only the first three of the four sub-steps fit in trail.
				if (i < this.trail.length)
				{
					this.trail[i][0] = this.posX;
				}
			}
			
			if ((restingAxes & Body.CTRL_STOP_Y_AXIS) == 0)
			{
				this.velY += ((timeElapse >>> 1) + (this.accY + this.tiltAccel - 10000)) / timeElapse;
				this.posY += ((timeElapse >>> 1) + (this.velY)) / timeElapse;
				
				if (i < this.trail.length)
				{
					this.trail[i][1] = this.posY;
				}
			}
			
			if ((restingAxes & Body.CTRL_STOP_Z_AXIS) == 0)
			{
				this.velZ += ((timeElapse >>> 1) + this.accZ) / timeElapse;
				this.posZ += ((timeElapse >>> 1) + (this.velZ)) / timeElapse;
				
				if (i < this.trail.length)
				{
					this.trail[i][2] = this.posZ;
				}
			}
		}

		// Check every listed body for a crossing of its collision plane.
		int collideFlags = -1;
		int collidePos = 0;
		int bounceLoss = 0;
		
		for (int index = 0; index < 18; index++)
		{
			Body body = bodies[index];
			
			if (body == null)
			{
				continue;
			}
			
			int otherX = body.posX;
			int otherY = body.posY;
			int otherZ = body.posZ;
			int otherFlags = body.collideFlags;
			int otherHeight = body.boxHeight;
			int otherWidth = body.boxWidth;
			
			if (segmentHit(this.hitPoint, otherFlags, otherX, otherY, otherZ, otherHeight, otherWidth)
					|| body.segmentHit(this.hitPoint, this.collideFlags, this.posX, this.posY, this.posZ, this.boxHeight, this.boxWidth))
			{
				if ((body.collideFlags & Body.CTRL_STOP_Z_AXIS) != 0)
				{
					collidePos = otherZ;
				}
				
				if ((body.collideFlags & Body.CTRL_STOP_Y_AXIS) != 0)
				{
					collidePos = otherY;
				}
				
				if ((body.collideFlags & Body.CTRL_STOP_X_AXIS) != 0)
				{
					collidePos = otherX;
				}
				
				// When several bodies are hit, the last one in the list decides the bounce.
				collideFlags = otherFlags;
				bounceLoss = body.bounceLoss;
				
				onBodyHit(body, this.hitPoint);
				body.onBodyHit(this, this.hitPoint);
			}
		}
		
		// Body bounces are skipped on the very first step, when prev values may still be from the
		// setters.
		if ((collideFlags >= 0) && (this.started))
		{
			bounceOff(collideFlags, collidePos, bounceLoss);
		}
		
		this.started = true;
		
		// Check the world boundaries.
		int xMin = 0;
		int xMax = 18290;
		int yMin = 0;
		int yMax = 10000;
		int zMin = -2000;
		int zMax = 36600;

		int flags = 0;
		
		flags |= (this.posX < xMin && this.prevX >= xMin) ? Body.CTRL_STOP_X_LOW : 0;
		flags |= (this.posX > xMax && this.prevX <= xMax) ? Body.CTRL_STOP_X_HIGH : 0;
		flags |= (this.posY < yMin && this.prevY > yMin) ? Body.CTRL_STOP_FLOOR : 0;
		// A body starting or ending exactly on the floor while moving down also counts as a
		// floor impact.
		flags |= ((this.posY == yMin || this.prevY == yMin) && (this.velY < 0)) ? Body.CTRL_STOP_FLOOR : 0;
		flags |= (this.posY > yMax && this.prevY <= yMax) ? Body.CTRL_STOP_CEIL : 0;
		flags |= (this.posZ < zMin && this.prevZ >= zMin) ? Body.CTRL_STOP_Z_LOW : 0;
		flags |= (this.posZ > zMax && this.prevZ <= zMax) ? Body.CTRL_STOP_Z_HIGH : 0;
		
		if (flags != 0)
		{
			boundaries:
			{
				if ((flags & Body.CTRL_STOP_CEIL) != 0)
				{
					bounceOff(Body.CTRL_STOP_CEIL, yMax, world.lossY + this.dampY);
				}
				
				if ((flags & Body.CTRL_STOP_FLOOR) != 0)
				{
					// Without vertical speed the remaining boundaries are skipped.
					if (this.velY == 0)
					{
						break boundaries;
					}
					
					this.predY = 0;
					// The floor impact time is in thousandths of a step, while bounceOff uses
					// 10-bit fixed point.
					int steps = (this.predY - this.prevY) * 1000 / this.velY;
					this.predX = this.prevX + steps * this.velX / 1000;
					this.predZ = this.prevZ + steps * this.velZ / 1000;
					// Unlike bounceOff, the floor resets y to the previous height instead of
					// mirroring it below zero.
					this.posY = this.prevY;
					
					int lossX = world.lossX + this.dampX;
					int lossY = world.lossY + this.dampY;
					int lossZ = world.lossZ + this.dampZ;
					
					this.velY = -this.velY * (100 - lossY) / 100;
					this.velX = this.velX * (100 - lossX) / 100;
					this.velZ = this.velZ * (100 - lossZ) / 100;
				}
				
				if ((flags & Body.CTRL_STOP_X_HIGH) != 0)
				{
					bounceOff(Body.CTRL_STOP_X_HIGH, xMax, 90);
				}
				
				if ((flags & Body.CTRL_STOP_X_LOW) != 0)
				{
					bounceOff(Body.CTRL_STOP_X_LOW, xMin, 90);
				}
				
				if ((flags & Body.CTRL_STOP_Z_HIGH) != 0)
				{
					bounceOff(Body.CTRL_STOP_Z_HIGH, zMax, 90);
				}
				
				if ((flags & Body.CTRL_STOP_Z_LOW) != 0)
				{
					bounceOff(Body.CTRL_STOP_Z_LOW, zMin, 90);
				}
				
				// Correct the predicted impact point after very large moves.
				if (world.abs(this.posX - this.prevX) > (50000) && (this.predX > 10000)) this.predX += ((10000) * world.sign(this.posX - this.prevX));
				if (world.abs(this.posY - this.prevY) > (50000) && (this.predY > 10000)) this.predY += ((10000) * world.sign(this.posY - this.prevY));
				if (world.abs(this.posZ - this.prevZ) > (50000) && (this.predZ > 10000)) this.predZ += ((10000) * world.sign(this.posZ - this.prevZ));
			}

			// Call any impact hooks...
			onImpact(flags, this.predX, this.predY, this.predZ);
		}

		if (isMoving())
			reportState();

		updateScreenPos();
		
		if ((this.kind == Body.BODY_ALL_PARTICLE)||(this.kind == Body.BODY_BLACK))
		{
			this.stepCount += 1;
		}
	}
	
	// Projects the position to the screen.
	private void updateScreenPos()
	{
		world.project(this.screenXY, this.posX, this.posY, this.posZ);
	}
	
	// Checks whether the last move crossed the planes of another body inside its box.
	// @param dest Intersection coordinates
	private boolean segmentHit(int[] dest, int flags, int targetX, int targetY, int targetZ, int boxHeight, int boxWidth)
	{
		int crossX = 0;
		int crossY = 0;
		int crossZ = 0;
		
		if (flags == 0)
		{
			return false;
		}
		
		// Previous and current position of this Body.
		int[] prevPos = new int[]{ this.prevX, this.prevY, this.prevZ };
		int[] pos = new int[]{ this.posX, this.posY, this.posZ };
	
		if ((flags & Body.CTRL_STOP_Z_AXIS) != 0)
		{
			// A crossing needs the two ends on opposite sides of the plane and a start not on it;
			// that also keeps the divisor non-zero.
			if (!world.sameSign(prevPos[2] - targetZ, pos[2] - targetZ)
				&& (pos[2] != prevPos[2]) && (prevPos[2] != targetZ))
			{
				// Interpolate the crossing point.
				crossX = prevPos[0] + (pos[0] - prevPos[0]) * (targetZ - prevPos[2]) / (pos[2] - prevPos[2]);
				crossY = prevPos[1] + (pos[1] - prevPos[1]) * (targetZ - prevPos[2]) / (pos[2] - prevPos[2]);
				crossZ = targetZ;
				
				if (dest != null)
				{
					dest[0] = crossX;
					dest[1] = crossY;
					dest[2] = crossZ;
				}
				
				// The crossing counts only if it lies within half the box extents around the other
				// body's position.
				if ((world.abs(crossX - targetX) <= (boxWidth >>> 1))
					&& (world.abs(crossY - targetY) <= (boxHeight >>> 1)))
				{
					return true;
				}
					
				return false;
			}
			
			// Moving inside the plane itself also counts as a hit.
			if ((prevPos[2] == targetZ) && (pos[2] == targetZ))
			{
				if ((world.abs(pos[0] - targetX) <= (boxWidth >>> 1))
					&& (world.abs(pos[1] - targetY) <= (boxHeight >>> 1)))
				{
					return true;
				}
				
				return false;
			}
		}

		if ((flags & Body.CTRL_STOP_Y_AXIS) != 0)
		{
			// Y
			if (!world.sameSign(prevPos[1] - targetY, pos[1] - targetY)
				&& (pos[1] != prevPos[1]) && (prevPos[1] != targetY))
			{
				// Interpolate the crossing point.
				crossX = prevPos[0] + (pos[0] - prevPos[0]) * (targetY - prevPos[1]) / (pos[1] - prevPos[1]);
				crossY = targetY;
				crossZ = prevPos[2] + (pos[2] - prevPos[2]) * (targetY - prevPos[1]) / (pos[1] - prevPos[1]);
				
				if (dest != null)
				{
					dest[0] = crossX;
					dest[1] = crossY;
					dest[2] = crossZ;
				}
				
				if ((world.abs(crossX - targetX) <= (boxWidth >>> 1))
					&& (world.abs(crossZ - targetZ) <= (boxHeight >>> 1)))
				{
					return true;
				}	
				
				return false;
			}
				
			if ((prevPos[1] == targetY) && (pos[1] == targetY))
			{
				if ((world.abs(pos[0] - targetX) <= (boxWidth >>> 1))
					&& (world.abs(pos[2] - targetZ) <= (boxHeight >>> 1)))
				{
					return true;
				}
					
				return false;
			}
		}
		
		if ((flags & Body.CTRL_STOP_X_AXIS) != 0)
		{
			// X
			if (!world.sameSign(prevPos[0] - targetX, pos[0] - targetX)
				&& (pos[0] != prevPos[0]) && (prevPos[0] != targetX))
			{
				crossX = targetX;
				crossZ = prevPos[2] + (pos[2] - prevPos[2]) * (targetX - prevPos[0]) / (pos[0] - prevPos[0]);
				crossY = prevPos[1] + (pos[1] - prevPos[1]) * (targetX - prevPos[0]) / (pos[0] - prevPos[0]);
				
				if (dest != null)
				{
					dest[0] = crossX;
					dest[1] = crossY;
					dest[2] = crossZ;
				}
				
				if ((world.abs(crossZ - targetZ) <= (boxWidth >>> 1))
					&& (world.abs(crossY - targetY) <= (boxHeight >>> 1)))
				{
					return true;
				}
				
				return false;
			}
			
			if ((prevPos[0] == targetX) && (pos[0] == targetX))
			{
				if ((world.abs(pos[2] - targetZ) <= (boxWidth >>> 1))
					&& (world.abs(pos[1] - targetY) <= (boxHeight >>> 1)))
				{
					return true;
				}
				
				return false;
			}
		}

		return false;
	}

	protected void onImpact(int flags, int x, int y, int z)
	{
		if ((this.kind == Body.BODY_ALL_PARTICLE) || (kind == Body.BODY_BLACK))
		{
			this.impactCount++;
			world.onBodyImpact(this, x, y, z);
			
			if ((flags & Body.CTRL_STOP_FLOOR) != 0)
			{
				// Only the first impact faster than 10000 is recorded until resetFirstImpact or
				// reset.
				if ((this.firstImpactX == UNSET)
					&& (lengthOf(this.velX, this.velY, this.velZ, 5) >= 10000))
				{
					this.firstImpactX = x;
					effect.rewind(0);
				}
			}
			
			// Each impact keeps 65 percent of the tilt; 40 becomes 26.
			setTilt(this.tilt * 65 / 100);
		}
	}
	
	// Reports a moving body to the world.
	protected void reportState()
	{
		if ((this.kind == Body.BODY_ALL_PARTICLE) || (kind == Body.BODY_BLACK))
		{
			world.onBodyMoved(this);
		}
	}

	// Called when this body hits another one.
	private void onBodyHit(Body body, int[] hitPoint)
	{
		if (MainCanvas.GAME_RALLY == world.gameState)
		{
			world.onBodyHit(body, this);
		}
		this.hitCount++;
	}
	
	// Renders the Body's sprite at world coordinates if there is one
	public final void drawSprite(Graphics g)
	{
		if (sprite != null)
		{
			sprite.advance(g, this.screenXY[0], this.screenXY[1], 0, 0, 0);
		}
	}
	
	// Whether the body has any velocity.
	public final boolean isMoving()
	{
		if ((this.velX == 0) && (this.velY == 0) && (this.velZ == 0))
		{
			return false;
		}

		return true;
	}
	
	// Mirrors the body at a wall on the axes given by direction, records the
	// predicted impact point and reverses the velocity with the given loss in percent.
	private void bounceOff(int direction, int wall, int loss)
	{
		int steps;
		
		if ((direction & Body.CTRL_STOP_Y_AXIS) != 0)
		{
			if (this.velY == 0)
			{
				// Returning here also skips the x and z parts of a combined direction.
				return;
			}
			
			this.predY = wall;
			// steps is the fraction of the last move before the wall in 10-bit fixed point; half
			// the way gives 512.
			steps = (this.predY - this.prevY << 10) / this.velY; // 10-bit fixed point
			this.predX = this.prevX + (steps * this.velX >> 10);
			this.predZ = this.prevZ + (steps * this.velZ >> 10);
			// The part of the move past the wall is mirrored back; wall 10000 and y 10400 give
			// 9600.
			this.posY = (wall << 1) - this.posY;
			this.velY = -this.velY * (100 - loss) / 100;
		}
		
		if ((direction & Body.CTRL_STOP_X_AXIS) != 0)
		{
			if (this.velX == 0)
			{
				return;
			}
			
			this.predX = wall;
			steps = (this.predX - this.prevX << 10) / this.velX; // 10-bit fixed point
			this.predY = this.prevY + (steps * this.velY >> 10);
			this.predZ = this.prevZ + (steps * this.velZ >> 10);
			this.posX = (wall << 1) - this.posX;
			this.velX = -this.velX * (100 - loss) / 100;
		}
		
		if ((direction & Body.CTRL_STOP_Z_AXIS) != 0)
		{
			if (this.velZ == 0)
			{
				return;
			}
			
			this.predZ = wall;
			steps = (this.predZ - this.prevZ << 10) / this.velZ; // 10-bit fixed point
			this.predY = this.prevY + (steps * this.velY >> 10);
			this.predX = this.prevX + (steps * this.velX >> 10);
			this.posZ = (wall << 1) - this.posZ;
			this.velZ = -this.velZ * (100 - loss) / 100;
		}
	}

	// Draws the marker until the body passes its z limit.
	public final void drawMarker(Graphics g)
	{
		if (markerX == UNSET)
			return;
		
		// The marker shows only while the body still moves toward a limit on the far side of the
		// center plane.
		if (((velZ > 0) && (posZ < markerZ) && (markerZ > CENTER_Z))
			|| ((velZ < 0) && (posZ > markerZ) && (markerZ < CENTER_Z)))
		{
			world.project(drawPos, markerX, 0, markerZ);
			world.spriteSheet.drawFrame(g, 4, markerFrame - 1, drawPos[0], drawPos[1], 0, 0, 0);
		}
		else
		{
			// Once the body passes the limit, the marker is cleared and not drawn again until
			// setMarker.
			markerX = UNSET;
			markerZ = UNSET;
			markerFrame = 0;
		}
	}

	/*
	 * 0 : TILT_NONE 
	 * 1 : TILT_NEGATIVE 
	 * 2 : TILT_POSITIVE 
	 */
	public final int tiltDirection()
	{
		if (tiltAccel < 0)
		{
			return Body.TILT_NEGATIVE;
		}
		else if (tiltAccel > 0)
		{
			return Body.TILT_POSITIVE;
		}
		
		return Body.TILT_NONE;
	}
	
	// Samples the predicted trajectory into curve.
	public final void updateCurve()
	{
		int maxBounce = 0;
		int[][][] log;
		
		// maxBounce is the highest bounce index in the table, so buildHistory must cover
		// maxBounce + 2 flights to reach every idx used below.
		for (int i=0; i<CURVE_SAMPLES.length; i++)
		{
			maxBounce = world.max(CURVE_SAMPLES[i][1], maxBounce);
		}
		
		if (history.length < maxBounce + 2)
			log = new int[maxBounce+2][2][3];
		else
			log = history;

		log[0][0][0] = posX;
		log[0][0][1] = posY;
		log[0][0][2] = posZ;
		log[0][1][0] = velX;
		log[0][1][1] = velY;
		log[0][1][2] = velZ;
		
		buildHistory(log, maxBounce+2);
		
		for (int i=0; i<CURVE_SAMPLES.length; i++)
		{
			int bounce = CURVE_SAMPLES[i][1];
			// A root selector of 0 uses the rising part of the next flight, so the history entry
			// one further on is read.
			int idx = bounce + ((CURVE_SAMPLES[i][2] == 0) ? 1 : 0);
			int root = (CURVE_SAMPLES[i][2] == 0) ? 0 : 1;
			int[] times = solveTimeRange(log[idx][1][1],
				log[idx][0][1], CURVE_SAMPLES[i][0]);
			
			// A negative time means the height was reached only before the sample's start, so the
			// point is marked unset.
			if ((times == null) || (times[root] < 0))
			{
				this.curve[i][0] = UNSET;
				this.curve[i][1] = UNSET;
			}
			else
			{
				projectStep(this.tmpPos, log[idx][1], log[idx][0], times[root]);
				
				this.curve[i][0] = this.tmpPos[0];
				this.curve[i][1] = this.tmpPos[2];
			}
		}
	}
	
	private void projectStep(int[] dstPos, int[] srcVel, int[] srcPos, int time)
	{
		int accelY = netAccelY();
		
		dstPos[0] = srcPos[0] + (srcVel[0] * time / 50);
		dstPos[1] = srcPos[1] + (srcVel[1] * time / 50) + (accelY * time * time / 5000);
		dstPos[2] = srcPos[2] + (srcVel[2] * time / 50);
	}
	
	// Finds the range of flight times for a throw over the center plane to targetPos.
	private int solveIntercept(int[] solution, int[] targetPos, int minHeight)
	{
		int maxVelZ;
		
		// Direction of vector.
		long dirX = targetPos[0] - posX;
		long dirY = targetPos[1] - posY;
		long dirZ = targetPos[2] - posZ;
		
		// X where the line to the target crosses the center plane.
		int crossX = (int) ((targetPos[2] * posX - posZ * targetPos[0]) / dirZ + dirX * CENTER_Z / dirZ);
		int startDistance = world.sqrt((long) posX * posX + (long) posZ * posZ, 12);
		int crossDistance = world.sqrt(crossX * crossX + CENTER_Z * CENTER_Z, 12);
		
		int targetDistance = world.sqrt(targetPos[0] * targetPos[0] + targetPos[2] * targetPos[2], 10);

		int crossY = targetPos[1] + (targetDistance - crossDistance) * (posY - targetPos[1]) / (targetDistance - startDistance);
		int clearY = world.max(crossY, minHeight);
		long toCenterZ = CENTER_Z - posZ;
		
		// The a,b,c Values of a quadratic formula.
		long Bb = (clearY - posY) * dirZ - dirY * toCenterZ;
		long Ac = netAccelY() * dirZ * toCenterZ * (toCenterZ - dirZ);

		// No solution if both have the same sign.
		if (((Bb <= 0) && (Ac >= 0)) || ((Bb >= 0) && (Ac <= 0)))
		{
			return -1;
		}
		
		maxVelZ = world.sqrt(Ac / (2 * Bb), 12);
		
		solution[0] = solution[1] = -1; // solution[0] : Min, solution[1] : Max.

		// The sign of dirZ * Bb decides whether valid times lie below or above the bound.
		if ((dirZ * Bb) < 0)
		{
			solution[1] = (int) (1000 * world.absLong(dirZ) / maxVelZ);
			solution[0] = 0;
		}
		else
		{
			solution[1] = Integer.MAX_VALUE;
			solution[0] = (int) (1000 * world.absLong(dirZ) / maxVelZ);
		}
		
		return 0;
	}
	
	// Returns the longer flight time of a throw that peaks at apexHeight and lands at targetPos's height.
	private int apexFlightTime(int[] targetPos, int apexHeight)
	{
		int launchVelY;
		int[] range;
		
		if (apexHeight < this.posY)
		{
			return -1;
		}
		
		// With apexHeight above posY and negative gravity the product is non-negative.
		launchVelY = world.sqrt(2L * (posY - apexHeight) * netAccelY(), 12);
		range = solveTimeRange(launchVelY, posY, targetPos[1]);
		
		// An empty range gives null from solveTimeRange: the target height is above the peak.
		return (range == null) ? -1 : range[1];
	}
	
	// Sets the velocity that reaches targetPos through a peak at apexHeight.
	public final int aimAt(int[] velXyz, int[] targetPos, int apexHeight)
	{
		int time = 0;
		
		// The time is scaled by 20 to the thousandths used by the velocity formulas below.
		if ((time = apexFlightTime(targetPos, apexHeight) * 20) < 0)
		{
			return -1;
		}
		
		velXyz[0] = (int) ((((targetPos[0] - posX) * 1000L) / time));
		// Subtracting a * t / 2 lets the gravity term cancel at the target.
		velXyz[1] = (int) ((targetPos[1] - posY) * 1000L / time - netAccelY() * time / 2000);
		velXyz[2] = (int) ((targetPos[2] - posZ) * 1000L / time);
		// velXyz needs four entries; the fourth is the time to cross the center plane.
		velXyz[3] = world.abs((posZ - CENTER_Z) * 1000 / velXyz[2]);
		
		return 0;
	}
	
	// Calculates the velocity to targetPos if it also clears the center plane.
	public final int aimWithin(int[] velXyz, int power, int[] targetPos, int pitch)
	{
		int time = 0;
		
		if ((time = apexFlightTime(targetPos, 6000) * 20) < 0)
		{
			return -1;
		}
		
		int err = solveIntercept(rootRange, targetPos, 1400);
		if (err < 0)
		{
			return -1;
		}
		
		int interceptMax = rootRange[1];
		int interceptMin = rootRange[0];
		
		if ((time >= interceptMin) && (time <= interceptMax))
		{
			velXyz[0] = (int) ((((targetPos[0] - posX) * 1000L) / time));
			velXyz[1] = (int) ((targetPos[1] - posY) * 1000L / time - netAccelY() * time / 2000);
			velXyz[2] = (int) ((targetPos[2] - posZ) * 1000L / time);
			velXyz[3] = world.abs((posZ - CENTER_Z) * 1000 / velXyz[2]);
			
			return 0;
		}
		else
		{
			return -1;
		}
	}

	/*
	 * Finds a velocity that reaches targetPos with the given launch speed
	 * and also clears the center plane.
	 * Throws if targetPos has the same z as this Body.
	 */
	public final int aimIntercept(int[] velXyz, int[] targetPos,
					int speed, int minHeight)
	{
		int time = 0;	
		
		long deltaX = targetPos[0] - posX;
		long deltaY = targetPos[1] - posY;
		long deltaZ = targetPos[2] - posZ;
	
		if (deltaZ == 0)
		{
			throw new IllegalArgumentException("We need the move of z direction to hold a root");
		}
		
		// ...set up polynomial
		int[] range = rootRange;
		long launchSpeed = speed;
		
		long distanceSquared = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
		long speedSquared = launchSpeed * launchSpeed;
		// Gravity is divided in separately each time, so netAccelY must not be zero.
		long b = (deltaY + (speedSquared / netAccelY())) * (deltaY + (speedSquared / netAccelY())) - distanceSquared;
		
		// A negative discriminant is clamped to zero, giving one double root.
		if (b < 0) b = 0;
		
		long aC = 5000L * (speedSquared + (deltaY * netAccelY())) / (netAccelY() * netAccelY());
		long bC = (-5000L * world.sqrt(b, 12)) / netAccelY();

		range[0] = -1;
		range[1] = -1;

		if (((aC - bC) < 0) || ((aC + bC) < 0))
		{
			time = -1;
		}
		else
		{
			range[1] = 20 * world.sqrt(aC + bC, 12); // root of eq. 2
			range[0] = 20 * world.sqrt(aC - bC, 12); // root of eq. 1
			
			time = 0;
		}
		
		if (time < 0)
		{
			return -1;
		}
		
		// The launch speed range is read before solveIntercept writes into the same rootRange.
		int launchTimeMax = rootRange[1];
		int launchTimeMin = rootRange[0];
		int interceptMax;
		int interceptMin;
		
		if (solveIntercept(rootRange, targetPos, minHeight) < 0)
		{
			interceptMax = Integer.MAX_VALUE;
			interceptMin = -1;
		}
		else
		{
			interceptMax = rootRange[1];
			interceptMin = rootRange[0];
		}
	
		// The two ranges of flight times have to overlap.
		if ((launchTimeMin > interceptMax)
			|| (launchTimeMax < interceptMin))
		{
			return -1;
		}

		// An intercept range starting at 0 is rejected.
		if (interceptMin != 0)
		{
			time = world.max(launchTimeMin, interceptMin);

			velXyz[0] = (int) (1000L * deltaX / time);
			velXyz[1] = (int) (deltaY * 1000L / time - netAccelY() * time / 2000);
			velXyz[2] = (int) (1000L * deltaZ / time);

			velXyz[3] = world.abs((posZ - CENTER_Z) * 1000 / velXyz[2]);
		}
		else
		{
			return -1;
		}
	
		return 0;
	}

	/** <code>setVelocityToward()</code> sets the velocity that takes this Body 
	 * ballistically to targetPos in the given time. 
	 * The velocity is taken from the shared buffer even if time is not positive.
	 */
	public final int setVelocityToward(int targetPos[], int time)
	{
		int result;
		
		int dstVel[] = world.tempVector;
		int dstPos[] = world.tempPosition;

		dstPos[0] = this.posX;
		dstPos[1] = this.posY;
		dstPos[2] = this.posZ;
		
		// Without positive time, the velocity is still copied from the shared buffer unchanged.
		if (time <= 0)
		{
			result = -1;
		}
		else
		{
			dstVel[0] = (targetPos[0] - dstPos[0]) * 1000 / time;
			dstVel[1] = (targetPos[1] - dstPos[1]) * 1000 / time - netAccelY() * time / 2000;
			dstVel[2] = (targetPos[2] - dstPos[2]) * 1000 / time;
			result = 0;
		}
		
		this.velX = dstVel[0];
		this.velY = dstVel[1];
		this.velZ = dstVel[2];
		
		return result;
	}

	// Times at which a body starting at height startY with vertical speed startVelY reaches height y.
	// The result is stored in rootRange as [min, max].
	private int[] solveTimeRange(int startVelY, int startY, int y)
	{
		// The quadratic is solved in scaled time units; factor is the vertex offset -2 startVelY / a
		// scaled by 100, halved below.
		int factor = startVelY * 100 / netAccelY();
		long rootSumSqr = ((long) factor * factor) + (2L * (y - startY) * 100L * 100L / netAccelY());
		// A negative discriminant means height y is never reached on this flight.
		if (rootSumSqr < 0)
		{
			return null;
		}
		
		int root = world.sqrt(rootSumSqr, 12);
		int rootPlus = (root - factor) >> 1;
		int rootMinus = (-root - factor) >> 1;

		// netAccelY is normally negative, so the order of the two roots is not fixed and min and
		// max are taken explicitly.
		rootRange[0] = world.min(rootPlus, rootMinus);
		rootRange[1] = world.max(rootMinus, rootPlus);
		
		// The shared rootRange array is returned, so a later call overwrites an earlier result.
		return rootRange;
	}
	
	// Build the history of the timeline table for possible destinations.
	private void buildHistory(int[][][] dest, int count)
	{
		int deltaT;
		
		int[] tVel = this.tmpVel;
		int[] tDamp = this.tmpDamp;
		
		// Entry 0 must already hold the start state; entries 1 to count are filled, so dest
		// needs count + 1 entries.
		for (int i=1; i<count+1; i++)
		{
			// Each bounce starts where the previous flight lands at height 0; the later of the two
			// roots is the landing time, since the earlier one lies in the past or at the start.
			deltaT = solveTimeRange(dest[i-1][1][1], dest[i-1][0][1], 0)[1];
			
			tVel[0] = dest[i-1][1][0];
			// deltaT is in the same units projectStep uses, so velocity grows by accel * deltaT /
			// 50, matching the position term accel * t * t / 5000 = (accel * t / 50) * t / 100.
			tVel[1] = dest[i-1][1][1] + (netAccelY() * deltaT / 50);
			tVel[2] = dest[i-1][1][2];
			
			int lossX = world.lossX + this.dampX;
			int lossY = world.lossY + this.dampY;
			int lossZ = world.lossZ + this.dampZ;
			
			tDamp[0] = tVel[0] * (100 - lossX) / 100;
			// The vertical speed flips sign and loses lossY percent; with lossY 30, a landing
			// speed of -5000 becomes 3500.
			tDamp[1] = -tVel[1] * (100 - lossY) / 100;
			tDamp[2] = tVel[2] * (100 - lossZ) / 100;
			
			dest[i][1][0] = tDamp[0];
			dest[i][1][1] = tDamp[1];
			dest[i][1][2] = tDamp[2];
			
			projectStep(tmpPos, dest[i-1][1], dest[i-1][0], deltaT);
			
			dest[i][0][0] = tmpPos[0];
			dest[i][0][1] = tmpPos[1];
			dest[i][0][2] = tmpPos[2];
		}
	}
	
	// Projects the flight with the given velocity onto the center plane.
	public final int projectToCenter(int[] targetPos, int[] directionXYZ)
	{
		int ratio;
		int time;
		int accelY = netAccelY();
		
		targetPos[2] = CENTER_Z;
		
		if (directionXYZ[2] == 0)
		{
			return -1;
		}
		
		ratio = (targetPos[2] - posZ) * 100 / directionXYZ[2];
		time = world.abs(ratio);
		targetPos[0] = posX + (directionXYZ[0] * time / 100);
		// time is in hundredths, so the gravity term is a * time * time / 20000, half of a * t * t.
		targetPos[1] = posY + (directionXYZ[1] * time / 100) + (accelY * time * time / 20000);
		
		return 0;
	}

	// To calculate the Y value on the curve of gravity.
	public final int trajectoryY(int dx)
	{
		// Assumes netAccelY is not zero.
		return (int)((long) dx * dx / (-2 * netAccelY()) + posY);
	}
	
	// Linear interpolation between the last and the fifth curve point.
	public final int interpolateCurve(int v)
	{
		// Divides by the z difference of the two points, so equal z or unset curve points break
		// it.
		return (int)(curve[curve.length-1][0] +
					((long) v - curve[curve.length-1][1]) *
					(curve[4][0] - curve[curve.length-1][0]) /
					(curve[4][1] - curve[curve.length-1][1]));
	}

	// Length of the velocity.
	public final int magnitude() { return lengthOf(this.velX, this.velY, this.velZ, 8); }
	
	// Length of a vector.
	public final static int lengthOf(long x, long y, long z, int precision)
	{
		return (MainCanvas.sqrt((x * x) + (y * y) + (z * z), precision));
	}

	/**
	 * The <code>setMarker()</code> Method starts a marker.
	 * @param x X of the marker
	 * @param z Z the marker is drawn up to
	 * @param frame Frame of the marker, 1-based
	 */
	public final void setMarker(int x, int z, int frame)
	{
		markerX = x;
		markerZ = z;
		markerFrame = frame;
	}
	
	public final void resetFirstImpact() { firstImpactX = UNSET; }
	
	public final void drawAim(Graphics g)
	{
		// Screen coordinates of the aim point.
		int[] aimXY;

		g.setClip(0, 0, 128, 160);
		
		aimXY = world.tempVector;
		
		world.project(aimXY, posX, 0, posZ);

		world.spriteSheet.drawFrame(g, 1 + world.animFrame, 0, aimXY[0], aimXY[1], 0, 0, 0);
	}
	
	public void drawBody(Graphics g)
	{
		int[] bodyXY;
		
		g.setClip(0, 0, 128, 160);
		bodyXY = new int[2];

		world.project(bodyXY, this.posX, this.posY, this.posZ);
		world.spriteSheet.drawFrame(g, 0, 0, bodyXY[0], bodyXY[1], 0, 0, 0);
	}
	
	// Sets the Body's impactCount to zero
	public final void resetImpactCount() { impactCount = 0; }
	
	// Boundary flags, one bit per wall.
	private final static int CTRL_STOP_CEIL = 1 << 0;// y reached 10000
	private final static int CTRL_STOP_FLOOR = 1 << 1;// y reached 0
	private final static int CTRL_STOP_X_HIGH = 1 << 2;// x reached 18290
	private final static int CTRL_STOP_X_LOW = 1 << 3;// x reached 0
	private final static int CTRL_STOP_Z_HIGH = 1 << 4;// z reached 36600
	private final static int CTRL_STOP_Z_LOW = 1 << 5;// z reached -2000

	// Axis masks.
	private final static int CTRL_STOP_Y_AXIS = CTRL_STOP_CEIL + CTRL_STOP_FLOOR;
	private final static int CTRL_STOP_X_AXIS = CTRL_STOP_X_HIGH + CTRL_STOP_X_LOW;
	private final static int CTRL_STOP_Z_AXIS = CTRL_STOP_Z_HIGH + CTRL_STOP_Z_LOW;
	
	// Tilt states.
	private final static byte TILT_NONE = 0;
	private final static byte TILT_NEGATIVE = 1;
	private final static byte TILT_POSITIVE = 2;
	private final static byte TILT_EXTREME = 3;
}
