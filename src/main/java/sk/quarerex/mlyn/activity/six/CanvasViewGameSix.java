/*
 * Draws a mill board of two nested squares with both players' pieces, the moves on offer and a
 * panel showing who is on turn, and turns taps into chosen moves. Layout values, paints and
 * bitmaps are built in onSizeChanged from the view size, and both drawing and hit testing depend
 * on them. The host sets the state, the list of movements and the move listener. onDraw paints
 * from these, and onTouchEvent matches a tap against the same movement positions that
 * drawMovements rings. Board positions given as (x, y, z) become screen points through xyzToXy,
 * which drawing and hit testing share.
 */
package sk.quarerex.mlyn.activity.six;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.activity.MoveListener;
import sk.quarerex.mlyn.six.MillGameSix;
import sk.quarerex.mlyn.six.MillPlayerSix;
import sk.quarerex.mlyn.six.MillStateSix;

/**
 * One variant of millyard field must be drawn
 * here
 *
 */
public class CanvasViewGameSix extends View {

    /** Paint parameters */
    private int size, top, left, width, height;

    /**
     * Holds the green surround, board, lines and points, rendered once per size change so onDraw
     * only copies it.
     */
    private Bitmap bitmapBack;
    /**
     * Piece images are size/8 square and hold a circle of radius size/16. Half the brown one's
     * width is also the tap radius used in clickOn.
     */
    private Bitmap bitmapWhitePiece, bitmapBrownPiece,
            bitmapOnTurnWhite, bitmapOnTurnBrown;

    /**
     * Player panels: player 0 (white) uses the first and player 1 (brown) the second. Each holds
     * the on-turn bitmap, the name and the remaining-piece count.
     */
    private RectF player1RectF, player2RectF;


    private Paint paintText, paintTextInfo, paintMovement, paintSelected;

    /**
     * Null until set; while null, onDraw skips the turn panel, pieces and game-over overlay.
     */
    private MillStateSix state;
    private String me;

    /**
     * Moves currently offered; each one is ringed on screen and is a tap target.
     */
    private List<MillMovement> movements;

    /**
     * Receives the tapped movement together with the current player's number.
     */
    private MoveListener moveListener;


    /**
     * Check for move choosing
     *
     * @param event Touch event
     * @return always true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // check that selected element corresponds to current movements
        if (movements != null && !movements.isEmpty() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Movements are tried in list order, and the first whose position lies under the
            // finger is taken, so overlapping targets go to the earlier movement.
            for (MillMovement m: movements) {
                int[] selected = null;
                // A place or move is tapped at its destination. A select or remove is tapped on an
                // existing piece found by index getFrom()[0]: select among the current player's
                // pieces, remove among the opponent's (1 - current).
                switch (m.getAction()) {
                    case place:
                    case move:
                        selected = m.getTo();
                        break;
                    case select:
                        selected = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[m.getFrom()[0]];
                        break;
                    case remove:
                        selected = state.getPlayers().get(1 - state.getCurrentPlayer()).getPieces()[m.getFrom()[0]];
                        break;
                }
                if (clickOn(selected[0], selected[1], selected[2], (int)event.getX(), (int)event.getY())) {
                    moveListener.onMove(m, state.getCurrentPlayer());
                    // Stops the loop, so one tap reports at most one movement.
                    break;
                }

            }
        }

        // Returning true claims the gesture even when nothing matched, so the view keeps getting
        // its later events.
        return true;
    }

    /**
     * Determine if piece in coordinates x,y,z is clicked
     * @param x x-coordinate of piece on desk
     * @param y y-coordinate of piece on desk
     * @param z z-coordinate of piece on desk
     * @param touchX x-coordinate of mouse click
     * @param touchY  y-coordinate of mouse click
     * @return true if the touch lies within the piece
     */
    private boolean clickOn(int x, int y, int z, int touchX, int touchY) {
        // The tap counts if it lies within half a piece bitmap width (size/16) of the piece's
        // screen centre.
        Point selectedXY = xyzToXy(x, y, z);
        return (distanceIn(selectedXY.x, selectedXY.y, touchX, touchY, bitmapBrownPiece.getWidth() / 2));
    }

    /**
     * Compares squared distances, so no square root is needed, and a point on the boundary counts
     * as inside. Example: d = 20 with offsets 12 and 16 gives 144 + 256 = 400 <= 400, a hit.
     */
    private boolean distanceIn(int x1, int y1, int x2, int y2, int d) {
        int ax = x1 - x2;
        int ay = y1 - y2;
        return ax*ax + ay*ay <= d*d;
    }

    /**
     * These are the three standard View constructors, for creation in code and from layouts; each
     * makes the view focusable.
     */
    public CanvasViewGameSix(Context context) {
        super(context);
        setFocusable(true);
    }

    public CanvasViewGameSix(Context context, AttributeSet attSet) {
        super(context, attSet);
        setFocusable(true);
    }

    public CanvasViewGameSix(Context context, AttributeSet attSet, int defStyle) {
        super(context, attSet, defStyle);
        setFocusable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilds all layout values, paints and bitmaps. A zero or negative size returns early
        // and keeps the previous ones.
        if (oldh != h || oldw != w) {
            if (w <= 0 || h <= 0) return;

            width = w;
            height = h;
            size = Math.min(width, height);

            // size becomes the side of the board square. In landscape the board plus the side
            // panels need a width of size*5/3; in portrait the board plus the panels below need a
            // height of size*4/3. The dimension that runs out first limits size, and the layout is
            // centred along the other.
            if (width > height) {
                // Example 800 x 600: 600*5/3 = 1000 > 800, so size = 480, left = 0 and top = 60.
                // Example 1000 x 500: 833 fits, so size stays 500, top = 0 and left = 83.
                if (height * 5 / 3 > width) {
                    // width cuts the desk already while ratio 5 x 3
                    left = 0;
                    size = width * 3 / 5;
                    top = (height - size) / 2;
                } else {
                    // ratio 5 x 3 can be used
                    top = 0;
                    left = (width - height * 5 / 3) / 2;
                }
            } else {
                // Example 600 x 1000: 600*4/3 = 800 fits, so size = 600, left = 0 and top = 100.
                if (width * 4 / 3 > height) {
                    // height cuts the desk while ratio 4 x 3
                    top = 0;
                    size = height * 3 / 4;
                    left = (width - size) / 2;
                } else {
                    // ratio 4 x 3 can be used
                    left = 0;
                    top = (height - width * 4 / 3) / 2;
                }
            }

            // Used e.g. for player name etc.
            paintText = new Paint();
            paintText.setColor(Color.WHITE);
            paintText.setStyle(Style.FILL);
            paintText.setTextSize(size / 12);
            paintText.setAntiAlias(true);
            paintText.setDither(true);
            paintText.setTextAlign(Align.CENTER);

            // Used e.g. for number of figures
            paintTextInfo = new Paint();
            paintTextInfo.setColor(Color.BLACK);
            paintTextInfo.setStyle(Style.FILL);
            paintTextInfo.setTextSize(size / 20);
            paintTextInfo.setAntiAlias(true);
            paintTextInfo.setDither(true);
            paintTextInfo.setTextAlign(Align.CENTER);


            // Paint the background in dark green color
            bitmapBack = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            Canvas cBack = new Canvas(bitmapBack);
            RadialGradient rg = new RadialGradient(width / 2, height / 2, Math.max(width, height),
                    0xFF116600, 0xFF114400, TileMode.CLAMP);
            Paint bPaint = new Paint();
            bPaint.setDither(true);
            bPaint.setAntiAlias(true);
            bPaint.setShader(rg);
            cBack.drawRect(0, 0, width, height, bPaint);

            // Gradient for millyard board
            rg = new RadialGradient(width / 2, height / 2, Math.max(width, height),
                    0xFFEEEEEE, 0xFFAAAAAA, TileMode.CLAMP);
            bPaint.setShader(rg);

            // Main board of millyard
            RectF rectF = new RectF(left + size / 30, top + size / 30, left + size - size / 30,
                    top + size - size / 30);
            cBack.drawRoundRect(rectF, size / 30, size / 30, bPaint);
            // Lines for milly

            bPaint.setShader(null);
            bPaint.setColor(Color.BLACK);
            bPaint.setStyle(Style.FILL_AND_STROKE);

            int cx = left + size / 2;
            int cy = top + size / 2;
            int radius = size / 40;

            // i = 1 draws the outer square at inset size/6 and i = 2 the inner one at size*2/6,
            // matching z = 0 and z = 1 in xyzToXy. The locals left and top shadow the fields,
            // hence this.left and this.top.
            for (int i = 1; i < 3; i++) {
                int left = this.left + size * i / 6;
                int right = this.left + size - size * i / 6;
                int top = this.top + size * i / 6;
                int bottom = this.top + size - size * i / 6;
                // Square
                cBack.drawRect(left - size / 120, top, left + size / 120, bottom, bPaint);
                cBack.drawRect(right - size / 120, top, right + size / 120, bottom, bPaint);
                cBack.drawRect(left, top - size / 120, right, top + size / 120, bPaint);
                cBack.drawRect(left, bottom - size / 120, right, bottom + size / 120, bPaint);
                // Points
                cBack.drawCircle(left, top, radius , bPaint);
                cBack.drawCircle(left, cy, radius, bPaint);
                cBack.drawCircle(left, bottom, radius , bPaint);
                cBack.drawCircle(right, top, radius , bPaint);
                cBack.drawCircle(right, cy, radius , bPaint);
                cBack.drawCircle(right, bottom, radius , bPaint);
                cBack.drawCircle(cx, top, radius , bPaint);
                cBack.drawCircle(cx, bottom, radius , bPaint);
            }

            // Vertical and horizontal connecting lines of midsquare
            int leftLeft = this.left + size * 1 / 6;
            int leftRight = this.left + size * 2 / 6;
            int rightLeft = this.left + size * 4 / 6;
            int rightRight = this.left + size * 5 / 6;
            int topTop = this.top + size * 1 / 6;
            int topBottom = this.top + size * 2 / 6;
            int bottomTop = this.top + size * 4 / 6;
            int bottomBottom = this.top + size * 5 / 6;

            cBack.drawRect(leftLeft, cy - size / 120, leftRight, cy + size / 120, bPaint);
            cBack.drawRect(rightLeft, cy - size / 120, rightRight, cy + size / 120, bPaint);
            cBack.drawRect(cx - size / 120, topTop, cx + size / 120, topBottom, bPaint);
            cBack.drawRect(cx - size / 120, bottomTop, cx + size / 120, bottomBottom, bPaint);

            // Pieces
            bitmapWhitePiece = Bitmap.createBitmap(size / 8, size / 8, Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmapWhitePiece);
            // bPaint is reused with its shader already cleared and its fill style kept; only the
            // colour changes for each piece.
            bPaint.setColor(Color.rgb(150, 150, 150));
            bitmapCanvas.drawCircle(size / 16, size / 16, size / 16, bPaint);

            bitmapBrownPiece = Bitmap.createBitmap(size / 8, size / 8, Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmapBrownPiece);
            bPaint.setColor(Color.rgb(150, 100, 50));
            bitmapCanvas.drawCircle(size / 16, size / 16, size / 16, bPaint);

            // Active movement, valid action
            paintMovement = new Paint();
            paintMovement.setColor(Color.MAGENTA);
            paintMovement.setAntiAlias(true);
            paintMovement.setDither(true);
            paintMovement.setStyle(Style.STROKE);
            paintMovement.setStrokeWidth(size / 100);

            // Selected (but not yet moved) piece
            paintSelected = new Paint();
            paintSelected.setColor(Color.argb(100, 10, 255, 10));
            paintSelected.setAntiAlias(true);
            paintSelected.setDither(true);
            paintSelected.setStyle(Style.FILL_AND_STROKE);

            // Who is on move
            if (width > height) {
                player1RectF = new RectF(left + size * 21 / 20, top, left + size * 5 / 3, top + size / 2);
                player2RectF = new RectF(left + size * 21 / 20, top + size / 2, left + size * 5 / 3, top + size);
            } else {
                player1RectF = new RectF(left, top + size * 21 / 20, left + size / 2, height - top);
                player2RectF = new RectF(left + size / 2, top + size * 21 / 20, left + size, height - top);
            }

            // Panel bitmaps are drawn in their own coordinates from (0, 0), so the gradient is
            // centred at half the panel's width and height and the bitmap matches the panel size.
            rg = new RadialGradient(player1RectF.width() / 2, player1RectF.height() / 2, player1RectF.width(),
                    0xFFAAAAAA, 0xFF444444, TileMode.CLAMP);
            bPaint.setShader(rg);
            rectF = new RectF(0, 0, player1RectF.width(), player1RectF.height());
            bitmapOnTurnWhite = Bitmap.createBitmap((int) player1RectF.width(), (int) player1RectF.height(), Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmapOnTurnWhite);
            bitmapCanvas.drawRoundRect(rectF, size / 30, size / 30, bPaint);

            rg = new RadialGradient(player2RectF.width() / 2, player2RectF.height() / 2, player2RectF.width(),
                    0xFFA06030, 0xFF552211, TileMode.CLAMP);
            bPaint.setShader(rg);
            rectF = new RectF(0, 0, player2RectF.width(), player2RectF.height());
            bitmapOnTurnBrown = Bitmap.createBitmap((int) player2RectF.width(), (int) player2RectF.height(), Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmapOnTurnBrown);
            bitmapCanvas.drawRoundRect(rectF, size / 30, size / 30, bPaint);

        }
    }


    /**
     * Redraw the whole game view
     * @param canvas graphics canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // basic desk
        drawDesk(canvas);

        // who is on turn
        if (state != null) {
            drawOnTurn(canvas);
        }

        // current available movements
        if (movements != null) {
            drawMovements(canvas);
        }

        if (state != null) {

            // draw pieces, selection and player texts
            drawState(canvas);

            // The overlay comes last so it darkens the board, pieces and rings beneath it.
            if (state.isGameOver()) {
                drawGameOver(canvas);
            }
        }
    }

    /**
     * Darkens the board square and writes a result line for each human (non-bot) player; bots get
     * none.
     */
    private void drawGameOver(Canvas canvas) {
        paintTextInfo.setColor(Color.argb(200, 0, 0, 0));
        canvas.drawRect(left, top, left + size, top + size, paintTextInfo);
        for (MillPlayerSix p: state.getPlayers()) {
            if (!p.isBot()) {
                String text;
                // When both players are winners the result is a draw; otherwise each player's own
                // winner flag decides the text.
                if (state.getPlayers().get(1-p.getNumber()).isWinner() && p.isWinner()) {
                    text = getResources().getString(R.string.draw);
                } else if (p.isWinner()) {
                    text = getResources().getString(R.string.winner);
                } else {
                    text = getResources().getString(R.string.loser);
                }
                if (p.getNumber() == 0) {
                    paintText.setColor(Color.rgb(150, 150, 150));
                } else {
                    paintText.setColor(Color.rgb(150, 100, 50));
                }
                // Player 0's line sits size/6 below top and player 1's sits at size/3, each in
                // that player's piece colour.
                canvas.drawText(text, left + size / 2, top + (p.getNumber() + 1) * size / 6, paintText);
            }
        }
        // White is restored because drawState uses paintText for the player names.
        paintText.setColor(Color.WHITE);
    }

    private void drawOnTurn(Canvas canvas) {
        RectF rectF;
        Bitmap bitmapOnTurn;
        // An onTurn of 1 shows the brown panel; any other value shows the white one.
        if (state.getOnTurn() == 1) {
            rectF = player2RectF;
            bitmapOnTurn = bitmapOnTurnBrown;
        } else {
            rectF = player1RectF;
            bitmapOnTurn = bitmapOnTurnWhite;
        }

        // draw on turn bitmap
        canvas.drawBitmap(bitmapOnTurn, rectF.left, rectF.top, null);
    }

    private void drawMovements(Canvas canvas) {
        // The ring colour depends on the current player, and the remove case switches it to red.
        if (state.getCurrentPlayer() == 0) {
            paintMovement.setColor(Color.rgb(150, 150, 255));
        } else {
            paintMovement.setColor(Color.rgb(150, 150, 50));
        }


        for (MillMovement m: movements) {
            // draw action movements
            int[] selected = null;
            switch (m.getAction()) {
                case place:
                case move:
                    selected = m.getTo();
                    break;
                case select:
                    selected = state.getPlayers().get(state.getCurrentPlayer()).getPieces()[m.getFrom()[0]];
                    break;
                case remove:
                    selected = state.getPlayers().get(1-state.getCurrentPlayer()).getPieces()[m.getFrom()[0]];
                    paintMovement.setColor(Color.RED);
                    break;
            }

            Point xy = xyzToXy(selected[0], selected[1], selected[2]);
            // The ring radius size/14 is larger than the piece radius size/16, so the ring
            // surrounds a piece standing on that point.
            canvas.drawCircle(xy.x, xy.y, size / 14, paintMovement);
        }
    }

    private void drawState(Canvas canvas) {
        for (MillPlayerSix p: state.getPlayers()) {
            // draw players state

            // select pieces drawable
            Bitmap drawablePiece;
            if (p.getNumber() == 0) {
                drawablePiece = bitmapWhitePiece;
            } else {
                drawablePiece = bitmapBrownPiece;
            }

            for (int[] i: p.getPieces()) {
                // A piece with a negative x is not on the board and is skipped. The others are
                // centred on their point by subtracting half the bitmap size.
                if (i[0] >= 0) {
                    // piece is alive
                    Point point = xyzToXy(i[0], i[1], i[2]);
                    canvas.drawBitmap(drawablePiece, point.x - drawablePiece.getWidth() / 2, point.y - drawablePiece.getHeight() / 2, null);
                }
            }

            // A selected piece (index >= 0) gets a translucent green disc of the piece's own
            // radius over it.
            if (p.getSelectedPiece() >= 0) {
                // piece is selected
                int[] selected = p.getPieces()[p.getSelectedPiece()];

                Point xy = xyzToXy(selected[0], selected[1], selected[2]);
                canvas.drawCircle(xy.x, xy.y, size / 16, paintSelected);
            }

            // draw text
            RectF drawableRect = player1RectF;
            if (p.getNumber() == 1) {
                drawableRect = player2RectF;
            }

            canvas.drawText(p.getName(), drawableRect.centerX(), drawableRect.centerY(), paintText);
            // A quarter of the panel height below the name it shows MAX_PIECES minus the placed
            // pieces, the number still to place.
            canvas.drawText(Integer.toString(MillGameSix.MAX_PIECES - p.getPlacedPieces()), drawableRect.centerX(), drawableRect.centerY() + drawableRect.height() / 4, paintTextInfo);
        }
    }


    /**
     * Transfer Millyard coordinates (x, y, z) to screen coordinates
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @param z z-coordinate (level)
     * @return screen point of the position
     */
    private Point xyzToXy(int x, int y, int z) {
        // Indexes 0, 1 and 2 give size/6, size/2 and 5*size/6, the outer square's left, middle and
        // right (or top, middle and bottom).
        int xx = (2 * x + 1) * size / 6;
        int yy = (2 * y + 1) * size / 6;

        // Level z moves the point toward the centre by z*size/6 on each axis whose index is not 1;
        // signum gives the direction, and index 1 stays put. Example with size 600 and (0, 2, 1):
        // xx = 100 + 100 = 200 and yy = 500 - 100 = 400, before left and top are added. The
        // compound assignment truncates the float back to int.
        xx -= Math.signum(x - 1) * size * z / 6f;
        yy -= Math.signum(y - 1) * size * z / 6f;
        xx += left;
        yy += top;
        return new Point(xx, yy);
    }



    private void drawDesk(Canvas canvas) {
        // Copies the prebuilt background to the view origin.
        canvas.drawBitmap(bitmapBack, 0, 0, null);
    }

    public MillStateSix getState() {
        return state;
    }

    public void setState(MillStateSix state) {
        // Only stores the reference; the view reads it on its next draw and tap.
        this.state = state;
    }

    public String getMyName() {
        return me;
    }

    public void setMyName(String me) {
        this.me = me;
    }

    public void setMovements(List<MillMovement> movements) {
        this.movements = movements;
    }

    public MoveListener getMoveListener() {
        return moveListener;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public List<MillMovement> getMovements() {
        return movements;
    }
}
