/*
 * Runs one level of a tile-based maze on a Java ME screen. The constructor takes the LevelLoader
 * grid and sizes all artwork to the display. paint draws the visible tiles, the player and the
 * HUD, and eases the view toward the player. Key and touch handlers set four direction flags or a
 * touch anchor, or open the pause menu. Each tick onUpdate reads those flags, moves the player
 * pixel by pixel through tryMove, and rewrites the shared map array in place for keys, doors,
 * pushed blocks, toggled walls and switch gates. Reaching tile 52 plays the down frames and then
 * hands control to the subclass through onFinished.
 */
package myApp;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.LevelLoader;
import unnamed.Menu;
import unnamed.Point2D;
import unnamed.Screen;

public abstract class GameLevel extends Screen {

	/**
	 * Tile codes indexed [column][row], taken directly from the loader; onUpdate and tryMove
	 * overwrite cells in it as keys, doors, blocks and gates change.
	 */
	private int[][] map;
	private int levelNumber;
 	/**
 	 * Indexed by tile code, so a map value reads its image directly; entries stay null where no
 	 * file exists, and paint then draws nothing for that layer.
 	 */
 	private Image[] tileImages;
	private int tileSize;
	private Image cursorImage;
	/**
	 * Screen coordinates of the touch anchor; -1 in both means no anchor, and paint draws the
	 * cursor only while one is set.
	 */
	private int touchX;
	private int touchY;
	/**
	 * Player image for the last direction moved, picked by arrowIndex: 0 up, 1 down, 2 left, 3
	 * right.
	 */
	private Image[] arrowImages;
	private int arrowIndex;

	/**
	 * Frames shown once the exit tile is reached; downFrameIndex advances once every four ticks
	 * through stepCounter.
	 */
	private Image[] downFrames;
	private int downFrameIndex;

 	/**
 	 * Player centre in map pixels, not tile units.
 	 */
 	private Point2D player;
	/**
	 * Distance in pixels a touch must move from the anchor before a direction turns on: a quarter
	 * of the cursor image per axis.
	 */
	private int swipeThresholdX;
	private int swipeThresholdY;
	/**
	 * Top-left of the visible window in map pixels; negative when the map is smaller than the
	 * screen, so the map draws centred.
	 */
	private int viewX;
	private int viewY;
	private int redKeys;
	private int greenKeys;
	private int blueKeys;
	private int yellowKeys;
	/**
	 * Held directions; several may be true together, which gives diagonal movement.
	 */
	private boolean moveUp;
	private boolean moveDown;
	private boolean moveLeft;
	private boolean moveRight;
	/**
	 * Ticks left before the touch anchor is dropped; -1 means no countdown is running.
	 */
	private int touchTimer;
	private Menu pauseMenu;
	private Image hudBackground;
 	private Image levelCompleteImage;
	private boolean showLevelComplete;
	private boolean usingDownFrames;
 	private int[] moveOffsets = null;
	/**
	 * Pixels moved per held direction this tick; it starts at zero, so the first tick with a
	 * direction held moves nothing.
	 */
	private int moveSteps;
	/**
	 * Set when the player enters a new tile and cleared by tile 78, so that tile toggles walls
	 * once per visit rather than every tick.
	 */
	private boolean mapChanged;
	private int lastTileX;
	private int lastTileY;
	/**
	 * Once true, paint draws only black and onUpdate just counts finishedTicks.
	 */
	private boolean finished;
	private int finishedTicks;
	private int stepCounter;

    public GameLevel(LevelLoader loader, int level) {
   
        this.touchX= -1;
        this.touchY= -1;
        this.touchTimer= -1;
        this.map = loader.levelGrid;
        this.levelNumber = level;
        
        // With alpha 0xa0 the strip darkens the map under the HUD without hiding it.
        int color = 0xa0000000;// transparency for hud bg
        int hudHeight = 40;
        // Width uses the larger screen side so the strip spans the screen in either orientation.
        int size = screenWidth > screenHeight ? screenWidth : screenHeight;
        int[] hudColors = new int[(size) * hudHeight];
        for (int i = 0; i < hudColors.length; i++) {
            hudColors[i] = color;
        }
        this.hudBackground = Image.createRGBImage(hudColors, size, hudHeight,
                true);

        // Artwork is picked by the smaller screen side: below 200 the smaller banner, below 300
        // the 64-pixel cursor.
        try{
                if(min(screenWidth,screenHeight)<200)
                    this.levelCompleteImage = loadImage("/levelcomplete120.png");
                else
                    this.levelCompleteImage = loadImage("/levelcomplete200.png");
        
                if(min(screenWidth,screenHeight)<300)
                    this.cursorImage = loadImage("/arrows64.png");
                else
                    this.cursorImage = loadImage("/arrows128.png");
        }catch(Exception e){}
        
        // For example, a 64-pixel-wide cursor gives a threshold of 16 pixels.
        this.swipeThresholdX = this.cursorImage.getWidth() / 2/2;
        this.swipeThresholdY = this.cursorImage.getHeight() / 2/2;
        
        
        this.tileSize = 32;
        // Every pixel calculation, and the image folder name, depend on tileSize, so it is fixed
        // before any tile is loaded.
        if (min(screenWidth,screenHeight)< 240) {
            this.tileSize = 16;
        }
        this.tileImages = new Image[256];
        String name;
        for (int i = 0; i < 256; i++) {
            // The file name is the character whose code is the tile value, so the 'A' door tile
            // loads /tiles32/A.png into tileImages['A']; codes without a file are skipped.
            if (resourceExists(name = "/tiles" + this.tileSize + "/" + (char) i + ".png")){
                try{
                    this.tileImages[i] = loadImage(name);
                }catch(Exception e){};
            }
        }
        // Counts consecutive frame files sml-dn0, sml-dn1, ... up to the first missing one and
        // sizes downFrames to that count; the rest of setup runs in that branch, and its return is
        // what ends this loop.
        for (int i = 0;; i++) {
            if (!resourceExists(name = "/tiles" + this.tileSize + "/sml/sml-dn" + i + ".png")){
                this.downFrames = new Image[i];
                for (int j = 0; j < this.downFrames.length; j++) {
                    name = "/tiles" + this.tileSize + "/sml/sml-dn" + j + ".png";
                    try{
                    this.downFrames[j] = loadImage(name);
                    }catch(Exception e){}
                }
                // Loaded in the order arrowIndex uses: up, down, left, right.
                this.arrowImages = new Image[4];
                try{
                this.arrowImages[0] = loadImage("/tiles" + this.tileSize + "/sml/sml-u.png");
                this.arrowImages[1] = loadImage("/tiles" + this.tileSize + "/sml/sml-d.png");
                this.arrowImages[2] = loadImage("/tiles" + this.tileSize + "/sml/sml-l.png");
                this.arrowImages[3] = loadImage("/tiles" + this.tileSize + "/sml/sml-r.png");
                }catch(Exception e){}
                
                this.player = new Point2D();
                // The start marker 49 becomes floor 51 and the player sits at that cell's centre,
                // e.g. column 3 with 32-pixel tiles gives x = 3*32+16 = 112; with several markers
                // the last one in column-major scan wins.
                for (int x = 0; x < this.map.length; x++) {
                    for (int y = 0; y < this.map[0].length; y++) {
                        if (this.map[x][y] == 49) {
                            this.map[x][y] = 51;
                            this.player.x = x * this.tileSize + this.tileSize / 2;
                            this.player.y = y * this.tileSize + this.tileSize / 2;
                        }
                    }
                }
        
        
                // Starting the view centred on the player means the first paint does not scroll in
                // from the map corner.
                this.viewX = ((int) this.player.x) - screenWidth / 2;
                this.viewY = ((int) this.player.y) - screenHeight / 2;
                String[] pauseItems = new String[3];
                        pauseItems[0] = "resume";
                        pauseItems[1] = "restart level";
                        pauseItems[2] = "exit";
                this.pauseMenu = new PauseMenuListener(this, "menu", pauseItems,this);
                return;
            }
        }
    }
    public abstract void onFinished();
    public abstract void onEnter();
    public abstract void onExit();

    /**
     * Draws in layers: black fill, tile pass, player, a second pass for tiles 72..77, HUD strip
     * and text, then the level-complete banner and the touch cursor. It also moves the view, so
     * scrolling speed follows the repaint rate.
     */
    public final void paint(Graphics g) {
        
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        if(finished)
            return;

        int xp= (int)this.player.x;
        int yp= (int)this.player.y;
        int r=5*8;// smooth scrolling: move the view toward the player by up to r pixels
        // Each of the 40 passes nudges the view one pixel per axis toward centring the player,
        // e.g. a player 100 px right of centre moves the view 40, then 40, then 20 pixels over
        // three frames; once centred nothing moves.
        for(int points=0;points<r;points++){
        int pcX = xp - this.viewX;
        int pcY = yp - this.viewY;
        if (pcX < screenWidth / 2){
            this.viewX--;
        }
        if (pcX > screenWidth / 2){
            this.viewX++;
        }
        if (pcY < screenHeight / 2){
            this.viewY--;
        }
        if (pcY > screenHeight / 2){
            this.viewY++;
        }
        }

        int mw = this.map.length * this.tileSize;
        int mh = this.map[0].length * this.tileSize;
        // Clamping keeps the view inside the map, one pixel short of the far edge; a map narrower
        // than the screen then overrides it with a negative offset, e.g. mw 160 on a 240-wide
        // screen gives viewX -40.
        if ((this.viewX + screenWidth) >= mw) {
            this.viewX = mw - (screenWidth + 1);
        }
        if ((this.viewY + screenHeight) >= mh) {
            this.viewY = mh - (screenHeight + 1);
        }
        if (this.viewY < 0) {
            this.viewY = 0;
        }
        if (this.viewX < 0) {
            this.viewX = 0;
        }
        if (mw < screenWidth) {
            this.viewX = (mw - screenWidth) / 2;
        }
        if (mh < screenHeight) {
            this.viewY = (mh - screenHeight) / 2;
        }
        // Inclusive ranges cover partly visible tiles at both edges; the bounds check below drops
        // indices past the map.
        int fromColumn = this.viewX / this.tileSize;
        int toColumn = (this.viewX + screenWidth) / this.tileSize;
        int fromRow = this.viewY / this.tileSize;
        int toRow = (this.viewY + screenHeight) / this.tileSize;
        int column;
        int row;
        int l;
        for (column = fromColumn; column <= toColumn; column++) {
            for (row = fromRow; row <= toRow; row++) {
                if (((column >= 0) && (row >= 0)) && ((column < this.map.length) && (row < this.map[0].length))) {
                    // Each image is centred on its cell, so art larger or smaller than tileSize
                    // stays aligned with the grid.
                    int x = (column * this.tileSize) - this.viewX;
                    int y = (row * this.tileSize) - this.viewY;
                    int t = this.map[column][row];
                    boolean draw = false;
                    // tiles drawn over a floor tile (51)
                    int[] ts = new int[]{53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70, 71, 74, 75, 76, 77, 78, 80, 82, 83, 84, 85};
                    for (l = 0; l < ts.length; l++) {
                        if (t == ts[l]) {
                            draw = true;
                            break;
                        }
                    }
                    Image tile;
                    if (draw && ((tile = this.tileImages[51]) != null)) {
                        int cx = x + (this.tileSize / 2);
                        int cy = y + (this.tileSize / 2);
                        x = cx - (tile.getWidth() / 2);
                        y = cy - (tile.getHeight() / 2);
                        g.drawImage(tile, x, y, g.TOP | g.LEFT);
                    }
                    if ((tile = this.tileImages[this.map[column][row]]) != null) {
                        int cx = x + (this.tileSize / 2);
                        int cy = y + (this.tileSize / 2);
                        x = cx - (tile.getWidth() / 2);
                        y = cy - (tile.getHeight() / 2);
                        g.drawImage(tile, x, y, g.TOP | g.LEFT);
                    }
                }
            }
        }
        
        Image playerImage;
        // Once the exit tile is reached the down frames replace the direction image.
        if(this.usingDownFrames)
            playerImage= this.downFrames[this.downFrameIndex];
        else{
            playerImage= this.arrowImages[this.arrowIndex];        
        }
        
        if(   playerImage!= null){
            xp= (int)this.player.x;
            yp=(int)this.player.y;
            // The image is centred on the player's pixel position, then shifted into screen space
            // by the view.
            xp= xp - (playerImage.getWidth()/2);
            yp= yp - (playerImage.getHeight()/2);

            g.drawImage(playerImage, xp-this.viewX, yp-this.viewY, g.TOP | g.LEFT);
        }
        // tiles 72..77 are drawn again above the player
        for (column = fromColumn; column <= toColumn; column++) {
            for (row = fromRow; row <= toRow; row++) {
                if (((column >= 0) && (row >= 0)) && ((column < this.map.length) && (row < this.map[0].length))) {
                    int x = (column * this.tileSize) - this.viewX;
                    int y = (row * this.tileSize) - this.viewY;
                    int t = 0;
                    Image tile;
                    if (((t = this.map[column][row]) >= 0x48) && (t <= 0x4d)) {
                        if ((tile = this.tileImages[this.map[column][row]]) != null) {
                        int cx = x + (this.tileSize / 2);
                        int cy = y + (this.tileSize / 2);
                        x = cx - (tile.getWidth() / 2);
                        y = cy - (tile.getHeight() / 2);
                        g.drawImage(tile, x, y, g.TOP | g.LEFT);
                        }
                    }
                }
            }
        }

        // The strip starts three quarters of a tile above the bottom (24 px with 32-pixel tiles);
        // the rest of its 40 rows fall below the screen.
        int hh = this.tileSize * 3 / 4;
        g.drawImage(this.hudBackground, 0, screenHeight - hh, g.TOP | g.LEFT);

        // Font size steps with screen width: up to 160 small, up to 320 medium, wider large.
        if(screenWidth<161)
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        else if(screenWidth<321)
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
        else
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE));
        
        int hudY = screenHeight + 2 - ( g.getFont().getHeight()+5);
        g.setColor(highlightColor);
        // Key counts are drawn blue, yellow, red, green, each string advancing x by its own width;
        // the level label is right-aligned 10 px from the edge.
        int x = 10,y=hudY;
                g.drawString("keys: ", x, y, g.TOP | g.LEFT);
                x= x + g.getFont().stringWidth("keys: ");
                g.setColor(0x0000ff);
                g.drawString("" + this.blueKeys + ", ", x, y, g.TOP | g.LEFT);
                x= x + g.getFont().stringWidth("" + this.blueKeys + ", ");
                g.setColor(0xffff00);
                g.drawString("" + this.yellowKeys + ", ", x, y, g.TOP | g.LEFT);
                x= x + g.getFont().stringWidth("" + this.yellowKeys + ", ");
                g.setColor(0xff0000);
                g.drawString("" + this.redKeys + ", ", x, y, g.TOP | g.LEFT);
                x= x + g.getFont().stringWidth("" + this.redKeys + ", ");
                g.setColor(0x00ff00);
                g.drawString("" + this.greenKeys, x, y, g.TOP | g.LEFT);
                g.setColor(highlightColor);
                x=screenWidth-10-g.getFont().stringWidth("level: " + this.levelNumber);
        g.drawString("level: " + this.levelNumber,x, y, g.TOP | g.LEFT);

        if (this.showLevelComplete) {
            g.drawImage(this.levelCompleteImage, (screenWidth - this.levelCompleteImage.getWidth()) / 2, (screenHeight - this.levelCompleteImage.getHeight()) / 2, g.TOP | g.LEFT);
        }
        // The cursor image is centred on the touch anchor.
        if (this.touchX != -1 && this.touchY != -1) {
            g.drawImage(this.cursorImage, this.touchX - this.cursorImage.getWidth() / 2, this.touchY - this.cursorImage.getHeight() / 2, g.TOP | g.LEFT);
        }
    }

    /**
     * keyCodes slots 0 to 3 set up, down, left and right, and slot 5 opens the pause menu;
     * onKeyReleased clears the same flags, and neither runs while keysEnabled is false.
     */
    public final void onKeyPressed(int keyCode) {
        if(!keysEnabled)return;
        if (keyCode == keyCodes[0]) {
            this.moveUp = true;
        }
        if (keyCode == keyCodes[1]) {
            this.moveDown = true;
        }
        if (keyCode == keyCodes[2]) {
            this.moveLeft = true;
        }
        if (keyCode == keyCodes[3]) {
            this.moveRight = true;
        }
        if (keyCode == keyCodes[5]) {
            
            pauseMenu.show();
        }
    }
    
    public final void onKeyReleased(int keyCode){
        if(!keysEnabled)return;
        if (keyCode == keyCodes[0]) {
            this.moveUp = false;
        }
        if (keyCode == keyCodes[1]) {
            this.moveDown = false;
        }
        if (keyCode == keyCodes[2]) {
            this.moveLeft = false;
        }
        if (keyCode == keyCodes[3]) {
            this.moveRight = false;
        }
    
    }

    public final void onBack(){
        pauseMenu.show();
    }
    
    public final void onPointerPressed(int x, int y) {
        if(!pointerEnabled)return;
        // A press in the top-left fifth of the screen opens the pause menu instead of steering.
        if (y < screenHeight / 5 && x < screenWidth / 5) {
            this.pauseMenu.show();
            return;
        }
        // Cancelling the countdown keeps the anchor alive; a press while the anchor is still shown
        // is measured against it instead of setting a new one.
        this.touchTimer= -1;
        if (this.touchX == -1 && this.touchY == -1) {
            this.touchX= x;
            this.touchY= y;
            return;
        }
        int diffX= x - this.touchX;
        int diffY= y - this.touchY;
        // Each axis is decided alone: past the threshold sets one direction and clears its
        // opposite, inside it clears both. With threshold 16 and anchor (100,100), a touch at
        // (130,105) gives right only.
        if (diffX > this.swipeThresholdX) {
            this.moveRight = true;
            this.moveLeft = false;
        }
        else if (diffX < -this.swipeThresholdX) {
            this.moveLeft = true;
            this.moveRight = false;
        }
        else {
            this.moveLeft = false;
            this.moveRight = false;
        }
        if (diffY > this.swipeThresholdY) {
            this.moveDown = true;
            this.moveUp = false;
        }
        else if (diffY < -this.swipeThresholdY) {
            this.moveUp = true;
            this.moveDown = false;
        }
        else {
            this.moveUp = false;
            this.moveDown = false;
        }
    }
    
    /**
     * Clears all movement and arms a 50-tick countdown, after which onUpdate drops the anchor and
     * the cursor disappears.
     */
    public final void onPointerReleased(int x, int y) {
        
        if(!pointerEnabled)return;
        this.moveUp= false;
        this.moveDown= false;
        this.moveLeft= false;
        this.moveRight= false;
        this.touchTimer= 50;
    }
    
    /**
     * Uses the same rule as a press, always against the anchor from the first press; the anchor
     * does not follow the finger, so holding a drag keeps the player moving.
     */
    public final void onPointerDragged(int x, int y) {
        if(!pointerEnabled)return;
        int diffX= x - this.touchX;
        int diffY= y - this.touchY;
        if (diffX > this.swipeThresholdX) {
            this.moveRight = true;
            this.moveLeft = false;
        }
        else if (diffX < -this.swipeThresholdX) {
            this.moveLeft = true;
            this.moveRight = false;
        }
        else {
            this.moveLeft = false;
            this.moveRight = false;
        }
        if (diffY > this.swipeThresholdY) {
            this.moveDown = true;
            this.moveUp = false;
        }
        else if (diffY < -this.swipeThresholdY) {
            this.moveUp = true;
            this.moveDown = false;
        }
        else {
            this.moveUp = false;
            this.moveDown = false;
        }
    }

    public final void onUpdate() {

        // The touch countdown runs even after the level is finished.
        if (this.touchTimer > 0) {
            this.touchTimer--;
            if (this.touchTimer == 0) {
                this.touchX= -1;
                this.touchY= -1;
                this.touchTimer= -1;
            }
        }
        
        if(this.finished){
            this.finishedTicks++;
        }
        else{

        int targetX = (int) this.player.x;
        int targetY = (int) this.player.y;

        // sideways offsets 0, -0, 1, -1, 2, -2, ... tried when the direct step is blocked
        if(this.moveOffsets==null){
            // 96 offsets are built but the loops read only the first 32, so a sideways slide
            // reaches at most 15 px: index 30 gives 15, index 31 gives -15.
            this.moveOffsets= new int[32*3];
            int l= this.moveOffsets.length;
            for(int i=0;i<l;i++){
                this.moveOffsets[i]=(i/2);
                if(i%2==1)
                    this.moveOffsets[i] = -this.moveOffsets[i];
            }
        }

        // Four passes, up, down, left, right, each taking up to moveSteps one-pixel steps; every
        // step tries the direct move first (offset 0), then alternating sideways shifts, and the
        // first accepted one is taken, which lets the player slide round corners.
        for (int n = 0; n < this.moveSteps; n++) {
            if (this.moveUp) {
                for (int k=0; k< 32;k++) {
                    if (tryMove(targetX+this.moveOffsets[k], targetY -1,'u')) {
                        targetX+= this.moveOffsets[k];
                        targetY-= 1;
                        this.arrowIndex= 0;
                        break;
                    }
                }
            }
        }
        for (int n = 0; n < this.moveSteps; n++) {
            if (this.moveDown) {
                for (int k=0; k< 32;k++) {
                    if (tryMove(targetX+this.moveOffsets[k], targetY + 1,'d')) {
                        targetX+= this.moveOffsets[k];
                        targetY+= 1;
                        this.arrowIndex= 1;
                        break;
                    }
                }
            }
        }
        for (int n =0; n<this.moveSteps; n++) {
            if (this.moveLeft) {
                for (int k=0; k< 32;k++) {
                    if (tryMove(targetX - 1, targetY+this.moveOffsets[k],'l')) {
                        targetX-= 1;
                        targetY+=this.moveOffsets[k];
                        this.arrowIndex= 2;
                        break;
                    }
                }
            }
        }
        for (int n = 0; n < this.moveSteps; n++) {
            if (this.moveRight) {
                for (int k=0; k< 32;k++) {
                    if (tryMove(targetX+1, targetY+this.moveOffsets[k],'r')) {
                        targetX+= 1;
                        targetY+= this.moveOffsets[k];
                        this.arrowIndex= 3;
                        break;
                    }
                }
            }
        }

        // Acceleration: with 32-pixel tiles speed grows by one pixel per tick up to 16 pixels per
        // held direction.
        if(this.moveSteps<((this.tileSize)/2))this.moveSteps++;
        
        if(!this.moveUp&&!this.moveDown&&!this.moveLeft&&!this.moveRight)this.moveSteps=1;

        // The position is committed only after all four passes.
        this.player.x= targetX;
        this.player.y= targetY;

        int tileX = (int) this.player.x / this.tileSize;
        int tileY = (int) this.player.y / this.tileSize;
        int currentTile = this.map[tileX][tileY];


        
        if(this.lastTileX!=tileX)
            this.mapChanged= true;
        if(this.lastTileY!=tileY)
            this.mapChanged= true;
        
        this.lastTileX= tileX;
        this.lastTileY= tileY;
        
        // On the exit tile the player snaps to the cell centre; a frame advances every fourth
        // tick, and finished is set once the last frame is showing.
        if (currentTile == 52) {
            this.showLevelComplete = true;
            this.usingDownFrames = true;
            this.player.x= tileX * this.tileSize + this.tileSize / 2;
            this.player.y= tileY * this.tileSize + this.tileSize / 2;
            if(this.downFrameIndex==this.downFrames.length-1){
                this.finished= true;
            }
            else{
                this.stepCounter++;
                if(this.stepCounter>3){
                    this.stepCounter=0;
                    this.downFrameIndex++;
                }
             }   
        }
        if (currentTile == 53) {
            this.yellowKeys++;
        }
        if (currentTile == 54) {
            this.redKeys++;
        }
        if (currentTile == 55) {
            this.blueKeys++;
        }
        if (currentTile == 56) {
            this.greenKeys++;
        }
        if(currentTile>0x34&&currentTile<0x39)
            this.map[tileX][tileY] = 51;

        // Tile 78 swaps 0x32 and 0x33 in its eight neighbours; 0x32 blocks in tryMove. The snap to
        // the cell centre keeps the player from being caught in a wall it just raised.
        if (currentTile == 78 && this.mapChanged) {
            this.mapChanged = false;
            int[] x = new int[]{-1, -1, -1, 1, 1, 1, 0, 0};
            int[] y = new int[]{-1, 0, 1, -1, 0, 1, -1, 1};

            for (int n = 0; n < x.length; n++) {
                if (this.map[tileX + x[n]][tileY + y[n]] == 0x32) {
                    this.map[tileX + x[n]][tileY + y[n]] = 0x33;
                } else if (this.map[tileX + x[n]][tileY + y[n]] == 0x33) {
                    this.map[tileX + x[n]][tileY + y[n]] = 0x32;
                }
            }
            this.player.x= tileX * this.tileSize + this.tileSize / 2;
            this.player.y= tileY * this.tileSize + this.tileSize / 2;
        }
        
        
        
        
        // Switch sweep every tick: within three cells of each empty switch 80, 0x53 and 0x55
        // become 0x52 and 0x54, the 'R' and 'T' codes tryMove rejects; around each 81 (block on a
        // switch) they turn back.
        int columns = this.map.length;
        for (int x = 0; x < this.map.length; x++) {
            
            for (int y = 0; y < this.map[0].length; y++) {
                int tile;
                if((tile=this.map[x][y])== 80) {
                    for(int x2=-3;x2<4;x2++){
                        for(int y2=-3;y2<4;y2++){
                        int tx= x+x2;
                        int ty= y+y2;
                        if(tx<columns&&tx>=0&&ty<this.map[0].length&&ty>=0){
                        if(this.map[tx][ty]==0x53) 
                            this.map[tx][ty]=0x52;
                        if(this.map[tx][ty]==0x55) 
                            this.map[tx][ty]=0x54;
                        }
                        }
                    }
                }

                if(tile== 81){
                    for(int x2=-3;x2<4;x2++){
                        for(int y2=-3;y2<4;y2++){
                        int tx= x+x2;
                        int ty= y+y2;
                        if(tx<columns&&tx>=0&&ty<this.map[0].length&&ty>=0){
                        if(this.map[tx][ty]==0x52) 
                            this.map[tx][ty]=0x53;
                        if(this.map[tx][ty]==0x54) 
                            this.map[tx][ty]=0x55;
                        }
                        }
                    }
                }
            }
        }

        // A player standing on a switch opens its gates like a block; this must run after the
        // sweep, or the sweep would close them again in the same tick.
        if(this.map[(int) this.player.x / this.tileSize][(int) this.player.y / this.tileSize]==80){
            int x= (int) this.player.x / this.tileSize;
            int y= (int) this.player.y / this.tileSize;
                    for(int x2=-3;x2<4;x2++){
                        for(int y2=-3;y2<4;y2++){
                        int tx= x+x2;
                        int ty= y+y2;
                        if(tx<columns&&tx>=0&&ty<this.map[0].length&&ty>=0){
                        if(this.map[tx][ty]==0x52) 
                            this.map[tx][ty]=0x53;
                        if(this.map[tx][ty]==0x54) 
                            this.map[tx][ty]=0x55;
                        }
                        }
                    }
        }

        }
        // From the tenth finished tick on, onFinished runs on every update, so an override must
        // cope with repeated calls.
        if(this.finishedTicks>=10)
            this.onFinished();
	// A repaint is requested every tick, so paint and its view easing follow the update rate.
	display.repaint();
    }

    /**
     * Side effects happen before the final verdict. A block can be pushed or a key spent during a
     * call, and a push is kept even when a later check returns false. onUpdate calls this up to 32
     * times per step with different sideways offsets, so a push can come from an offset that is
     * not the one finally taken.
     */
    private boolean tryMove(int x, int y, char dir) {// checks whether the player may move there; pushes blocks and uses keys
    
	// The 3x3 samples cover the player's box at -w/2, 0 and +w/2 per axis; with 32-pixel tiles w
	// is 26, so samples sit 13 px from the centre.
	int w = this.tileSize * 5 / 6;
	for (int i = -1; i < 2; i++) {
            for (int k = -1; k < 2; k++) {
                int sampleX = x + (w / 2 * i);
                int sampleY = y + (w / 2 * k);
                int column = sampleX / this.tileSize;
                int row = sampleY / this.tileSize;
                int currentTile;
                // 0x32 and 0x48 block from any direction; 0x4a..0x4d each block one direction
                // only, acting as one-way tiles.
                if (((currentTile = this.map[column][row]) == 0x32) || ((currentTile == 0x48))) {
                    return false;
                }
                if(this.map[column][row] == 0x4a &&  dir=='d'){//down
                    return false;
                }
                if(this.map[column][row] == 0x4b &&  dir=='u'){//up
                    return false;
                }
                if(this.map[column][row] == 0x4c &&  dir=='r'){//right
                    return false;
                }
                if(this.map[column][row] == 0x4d &&  dir=='l'){//left
                    return false;
                }
                
            }
        }
	int tx = x / this.tileSize;
	int ty = y / this.tileSize;
// tile at the leading edge in the move direction
	if (dir=='u') {//up
            ty= (y - w / 2) / this.tileSize;
        }
	if (dir=='d') {//down
            ty= (y + w / 2) / this.tileSize;
        }
	if (dir=='l') {//left
            tx= (x - w / 2) / this.tileSize;
        }
	// For example, moving right at x = 100 with 32-pixel tiles checks column (100+13)/32 = 3.
	if (dir=='r') {//right
            tx= (x + w / 2) / this.tileSize;
        }
	if(map[tx][ty] == 79 || map[tx][ty] == 81){//79 block, 81 block on a switch tile (80)
            // x2, y2 is the cell beyond the block; the push works only onto floor 51 or an empty
            // switch 80, and the vacated cell reverts to 51 or 80 depending on whether the block
            // stood on a switch.
            int x2=0;
            int y2=0;
            if (dir=='u') {
                x2= tx;
                y2= ty-1;
            }
            if (dir=='d') {
                x2= tx;
                y2= ty+1;
            }
            if (dir=='l') {
                x2= tx-1;
                y2= ty;
            }
            if (dir=='r') {
                x2= tx+1;
                y2= ty;
            }
            if(map[x2][y2]==51){// empty floor
                map[x2][y2]=79;//move it
                if(map[tx][ty]==79)//change back
                    map[tx][ty]=51;
                else if(map[tx][ty]==81)
                    map[tx][ty]=80;
            }
            else if(map[x2][y2]==80){// onto a switch tile?
                map[x2][y2]=81;
                if(map[tx][ty]==79)
                    map[tx][ty]=51;
                else if(map[tx][ty]==81)
                    map[tx][ty]=80;
            }
            else
                return false;// blocked by something else
	}
		
	// After any push the box is sampled again, and a block still under it, such as a second one
	// beside the first, rejects the move.
	for (int i = -1; i < 2; i++) {
            for (int k = -1; k < 2; k++) {
                int sampleX = x + (w / 2 * i);
                int sampleY = y + (w / 2 * k);
                int column = sampleX / this.tileSize;
                int row = sampleY / this.tileSize;
                if (this.map[column][row] == 79)
                    return false;
            }
	}
	// Doors are checked at the centre cell only: each pair of codes spends one key of its colour
	// and becomes floor ('D' or 0x39 yellow, 'A'/'E' red, 'B'/'F' blue, 'C'/'G' green); without a
	// key the move fails and nothing is spent.
	tx = x / this.tileSize;
	ty = y / this.tileSize;
	if (this.map[tx][ty] == 0x39 || this.map[tx][ty] == 'D') {
            if (this.yellowKeys > 0) {
                this.yellowKeys--;
            } else {
                return false;
            }
            this.map[tx][ty] = 51;
	}
	if ((this.map[tx][ty] == 'A') || (this.map[tx][ty] == 'E')) {
            if (this.redKeys > 0) {
                this.redKeys--;
            } else {
                return false;
            }
            this.map[tx][ty] = 51;
	}
	if ((this.map[tx][ty] == 'B') || (this.map[tx][ty] == 'F')) {
            if (this.blueKeys > 0) {
                this.blueKeys--;
            } else {
                return false;
            }
            this.map[tx][ty] = 51;
	}
	if ((this.map[tx][ty] == 'C') || (this.map[tx][ty] == 'G')) {
            if (this.greenKeys > 0) {
                this.greenKeys--;
            } else {
                return false;
            }
            this.map[tx][ty] = 51;
	}
	// These are the gates closed by the switch sweep; their open forms 0x53 and 0x55 pass.
	if ((this.map[tx][ty] == 'R') || (this.map[tx][ty] == 'T')) {//82,84
            return false;
	}
	return true;
    }
    
}
