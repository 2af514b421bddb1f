/*
 * Draws a stack of filled sine waves along the bottom of the view, each shaded with a linear
 * gradient. onSizeChanged runs setupWave for every wave, which builds the wave's gradient and a
 * closed path of cubic segments through points from computeY. onDraw paints the waves in list
 * order, so later waves cover earlier ones. drawWave shifts each path sideways by its animator's
 * progress while holding the gradient still.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View {

    public List<Wave> waves=new ArrayList<>();
    public Matrix     matrix    =new Matrix();
    public AnimatorSet animatorSet;
    public Paint paint;
    public static class Wave{

        // 2 = horizontal gradient, anything else = vertical gradient
        public int     tileMode  =2;
        public float   amplitude =0;
        public float   amplitudeScale=1.f;
        public int     color     =Color.WHITE;
        public int     endColor  =Color.WHITE;
        /**
         * Samples per wavelength; 16 with the default 200 wavelength puts a point every 12.5 px.
         */
        public int     density     =16;
        public boolean forward =true;
        public float     offsetX     =0;
        public float lengthScale =1.f;
        public float heightScale=1.f;
        public float     alpha =1.f;
        public float     baseHeight=50;
        public float     baseLength=200;
        public ValueAnimator animator;
        public float getAmplitude(){
            return amplitude*amplitudeScale;
        }

        /**
         * Crest-to-trough height: computeY swings half of it above and half below the base line.
         */
        public float getOffsetHeight(){
            return baseHeight*heightScale;
        }

        public float getWavelength(){
            return baseLength*lengthScale;
        }
        /**
         * Set by setupWave; drawWave needs it, and the path, filled before the wave is drawn.
         */
        public Shader shader;
        public Path path=new Path();
    }

    public final void init(AttributeSet attrs, int defStyle) {
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    public WaveView(Context context) {
        super(context);
        init(null,0);
    }

    public WaveView(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        init(attrs,0);
    }

    public WaveView(Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(attrs,defStyleAttr);
    }

    /**
     * Sine of the phase measured from left plus offsetX, with one full period per waveLen.
     * waveHeight is the whole swing, so the crest, a quarter period in, sits waveHeight/2 above
     * base.
     */
    public final float computeY(float x,float left,float waveLen, float
            waveHeight,float base,Wave wave){
        double t = (x-wave.offsetX - left) / waveLen;
        return base-sin((float) (t*Math.PI*2))*waveHeight/2;
    }

    /**
     * 设置波的画笔信息
     * @param width
     * @param height
     */
    public void setupWave(Wave wave,int width, int height){
        // With amplitude 0, baseHeight 50 and height 100, base is 75 and the wave runs between 50
        // and 100. That is the same band the vertical gradient below covers.
        float base =height-wave.getAmplitude()-wave.getOffsetHeight()/2;
        if(wave.tileMode==2){
            wave.shader=new LinearGradient(0,0,width,0,wave.endColor,wave.color,
                    Shader.TileMode.REPEAT);
        }else {
            wave.shader=new LinearGradient(
                    0,height-wave.getAmplitude()-wave.getOffsetHeight(),
                    0,height-wave.getAmplitude(),    wave.endColor,wave.color,  Shader.TileMode
                    .REPEAT);
        }
        buildPath(width,height,base,wave,wave.density);
    }

    public final void buildPath(int width,int height,float base,Wave wave, int density) {
        Path path=wave.path;
        path.reset();
        float waveLen = wave.getWavelength();
        float waveHeight =wave.getOffsetHeight();
        float startPadding =wave.offsetX;
        // Both ends reach one wavelength past the view once offsetX is removed. The canvas shift
        // in drawWave then never uncovers an edge, since on top of offsetX it stays within plus or
        // minus one wavelength.
        float left          =-(startPadding+waveLen);//起始点
        float right         =width-(startPadding-waveLen);

        float gap = wave.getWavelength()/ density;
        // four consecutive sample points: (x0,y0), (x_1,y_1), (x1,y1), (x2,y2)
        float x0=left-gap*2;
        float y0=computeY(x0,left,waveLen,waveHeight,base,wave);
        float x_1=left-gap;
        float y_1=computeY(x_1,left,waveLen,waveHeight,base,wave);
        float x1=left;
        float y1=computeY(x1,left,waveLen,waveHeight,base,wave);
        float x2=left+gap;
        float y2=computeY(x2,left,waveLen,waveHeight,base,wave);
        // Each point's tangent is the difference of its two neighbours scaled by this factor, so
        // the curve passes through every sample smoothly.
        final float cubicFactor=0.16f;
        boolean first=true;
        float x=left;
        // x equals x1 at the top of each pass. The loop runs while x < right + gap, so the last
        // segment ends at or beyond right.
        while(x-gap<right){
            if(first){
                first=false;
                path.moveTo(x1, y1);
            }else{
                // Segment from (x_1,y_1) to (x1,y1): the first control point follows the tangent
                // x1 - x0, and the second backs off along x2 - x_1.
                path.cubicTo(x_1+(x1-x0)*cubicFactor  ,y_1+(y1-y0)*cubicFactor, x1-
                        (x2-x_1)*cubicFactor ,y1-(y2-y_1)*cubicFactor, x1, y1);
            }
            float nextX=x2+gap;
            x+=gap;
            float nextY=computeY(nextX,left,waveLen,waveHeight,base,wave);
            x0=x_1;y0=y_1;
            x_1=x1;y_1=y1;
            x1=x2;y1=y2;
            x2=nextX;y2=nextY;
        }

        // After the loop x is one gap past the last sample; the path drops to the bottom there,
        // returns to left and closes, filling everything below the curve.
        path.lineTo(x,height);
        path.lineTo(left,height);
        path.close();
    }


    @Override
    public void onSizeChanged(int width,int height,int oldWidth,int oldHeight){
        super.onSizeChanged(width,height,oldWidth,oldHeight);
        for(Wave wave :waves){
            setupWave(wave,width,height);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(Wave wave: waves){
            drawWave(canvas,wave);
        }
    }

    public final void drawWave(Canvas canvas,Wave wave){
        float offsetX   =wave.offsetX;
        // The animator's 0..1 fraction adds up to one wavelength: 0.25 of a 200 px wave shifts 50
        // px, negative when forward is false.
        if(wave.animator !=null){
            offsetX+=wave.animator.getAnimatedFraction()*
                    wave.getWavelength()*(wave.forward?1:-1);
        }
        canvas.save();
        canvas.translate(offsetX,0);
        // Counter-translating the shader cancels the canvas shift, so the gradient stays fixed
        // while the wave moves through it.
        matrix.setTranslate(-offsetX,0);
        wave.shader.setLocalMatrix(matrix);
        paint.setAlpha((int) (255*wave.alpha));
        paint.setShader(wave.shader);
        canvas.drawPath(wave.path,paint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){

        // Desired height is the largest amplitude + offsetHeight among the waves, or 0 for an
        // empty list. resolveSize fits it to the parent's spec, while width takes the spec size as
        // is.
        int desiredHeight = 0;
        for(Wave wave:waves){
            desiredHeight= (int) Math.max(desiredHeight,wave.getAmplitude()+wave.getOffsetHeight());
        }

        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightSize=resolveSize(desiredHeight,heightMeasureSpec);
        setMeasuredDimension(widthSize,heightSize);
    }

    public final float sin(float v){
        return (float) Math.sin(v);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止动画
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet=null;
            for(Wave wave:waves){
              wave.animator = null;
            }
        }
    }
}
