package org.brametro.janis.ui.viewer.plotter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.ui.viewer.common.ScalesSupport;
import org.brametro.janis.ui.viewer.plotter.plots.PlotRangesVisitor;
import org.brametro.janis.ui.viewer.plotter.plots.PlotRepartitionVisitor;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.ValueRange;

/**
 * Remembers user settings for the ranges and scale types.
 * Adjusts the ranges and scales settings to data.
 *
 */

public class PlotterScales implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private static final Logger logger = Logger.getLogger(PlotterScales.class);
    
    //automatic range/scale type
    //the resulting range/scalesType depend on data  
    public static final int AUTO = 1;

    //fixed range/scale type set by user
    //the resulting range/scaleType are equals to the ones given by user
    public static final int FIXED = 2;
    
    //local variables
    //-----------------------------------------------
    private int xRangeMode = AUTO;

    private int yRangeMode = AUTO;

    private int xScaleTypeMode = AUTO;

    private int yScaleTypeMode = AUTO;

    private ValueRange xRange = null;

    private ValueRange yRange = null;

    private ScaleType xScaleType = null;

    private ScaleType yScaleType = null;

    private boolean displayNegativeXWarning;

    private boolean displayNegativeYWarning;
    
    //private value of the various auto scale type choosed
    //-----------------------------------------------
    private static final int AUTO_SCALE_TYPE_X_LOG = 1;
    /**
     * These are bit flags combined in the int returned by chooseAutomaticScaleTypes: X is 1 and Y
     * is 2, so log on both axes gives 3.
     */
    private static final int AUTO_SCALE_TYPE_Y_LOG = 1 << 1;


    /**
     * Contains a plot producer and its rendering parameters
     * which is part of a layer
     */
    public static class Layer {
    
        final private PlotProducer plotProducer;
        final private RenderingDataParameters dataParameters;
        final private PlotProperty plotProperty;
        
        public Layer(PlotProducer plotProducer,
                RenderingDataParameters dataParameters,
                PlotProperty plotProperty) {

            this.plotProducer = plotProducer;
            this.dataParameters = dataParameters;
            this.plotProperty = plotProperty;
        }
        public PlotProducer getPlotProducer() {
            return plotProducer;
        }
        public RenderingDataParameters getDataParameters() {
            return dataParameters;
        }
        public PlotProperty getPlotProperty(){
            return plotProperty;
        }
    }    

    /**
     * @see PlotterScales#chooseXRange(List, PlottingPlotterParameters)
     *      PlotterScales#chooseYRange(List, PlottingPlotterParameters, ValueRange)
     */
    private static class ChoosenRanges {
        /**
         * producersRange is the union of the raw producer ranges and is used for the sign tests.
         * extendedRange is the enlarged, log-safe range that is actually displayed.
         */
        ValueRange producersRange; //range recovered from plot producers
        ValueRange extendedRange;  //extended choosen range
    }

    /**
     * All four axes start in AUTO with nothing remembered, so the first computeScales call derives
     * everything from data.
     */
    public PlotterScales(){
        xRangeMode = AUTO;
        yRangeMode = AUTO;
        xScaleTypeMode = AUTO;
        yScaleTypeMode = AUTO;
        
        xRange = null;
        yRange = null;
        xScaleType = null;
        yScaleType = null;
    }

    public void setXRangeMode(int rangeMode){
        xRangeMode = rangeMode;
    }

    public void setXScaleTypeMode(int scaleTypeMode){
        xScaleTypeMode = scaleTypeMode;
    }

    public void setYRangeMode(int rangeMode){
        yRangeMode = rangeMode;
    }

    public void setYScaleTypeMode(int scaleTypeMode){
        yScaleTypeMode = scaleTypeMode;
    }

    public boolean isXRangeModeAuto(){
        return xRangeMode == AUTO;
    }

    public boolean isXScaleTypeModeAuto(){
        return xScaleTypeMode == AUTO;
    }

    public boolean isYRangeModeAuto(){
        return yRangeMode == AUTO;
    }

    public boolean isYScaleTypeModeAuto(){
        return yScaleTypeMode == AUTO;
    }

    public boolean displayNegativeXWarning(){
        return displayNegativeXWarning;
    }

    public boolean displayNegativeYWarning(){
        return displayNegativeYWarning;
    }

    public ValueRange getXRange() {
        return xRange;
    }

    public ValueRange getYRange() {
        return yRange;
    }

    public ScaleType getXScaleType() {
        return xScaleType;
    }

    public ScaleType getYScaleType() {
        return yScaleType;
    }

    public void setXRange(ValueRange range){
        xRange = range;
    }

    public void setXScaleType(ScaleType scaleType){
        xScaleType = scaleType;
    }

    public void setYRange(ValueRange range){
        yRange = range;
    }

    public void setYScaleType(ScaleType scaleType){
        yScaleType = scaleType;
    }
    
    /**
     * Loop over the layers and choose new ranges:
     * - x range (min to max of all producers)
     * - extend choosen range if necessary (for log range)
     * - y range taking x range into account
     * - extend choosen range if necessary (for log range)
     * - infer logarithmic scaleType in function of auto mode 
     *   these new settings are remembered in the fields xRange, yRange, xScaleType, yScaleType
     *   
     *  @return false if no ranges could be computed, true otherwise
     */
    public boolean computeScales(PlotType plotType,
            List<Layer> layers,
            PlottingPlotterParameters plotterParameters){

        //choose linear x scale type if allowed
        ScaleType scaleTypeLIN = ScaleType.LIN_SCALE;
        // When the plot type allows it, integer linear takes precedence over plain linear for X. Y
        // always uses LIN_SCALE as its linear choice.
        if (plotType.getAllowedXScaleTypes().contains(ScaleType.LIN_INT_SCALE)){
            scaleTypeLIN = ScaleType.LIN_INT_SCALE;
        }
        
        //compute good scales and ranges
        //-----------------------------------------------------------------
        PlottingPlotterParameters plotterParametersXLin = null;
        
        //choose x range
        plotterParametersXLin = new PlottingPlotterParameters(plotterParameters);
        plotterParametersXLin.setXScaleType(scaleTypeLIN);
        ChoosenRanges linXRanges = chooseXRange(layers,plotterParametersXLin);
        
        //cope with absence of ranges
        if (linXRanges == null || linXRanges.producersRange.isEmpty()){
            return false;
        }
        
        //choose logarithmic x range
        ChoosenRanges logXRanges = null;
        // The log range is probed only when the data maximum is strictly positive. Otherwise
        // logXRanges stays null, and a forced LOG choice then yields a null range.
        boolean xPositiveRange = linXRanges.producersRange.getMax().getSign() > 0;
        if (xPositiveRange){
            PlottingPlotterParameters plotterParametersXLog = new PlottingPlotterParameters(plotterParameters);
            plotterParametersXLog.setXScaleType(ScaleType.LOG_SCALE); 
            logXRanges = chooseXRange(layers,plotterParametersXLog);
        }
        
        //choose final x scale type and range
        ValueRange resultXRange = null;
        ScaleType resultXScaleType = null;
        boolean xLinLogSolved = false;
        if (xRangeMode == AUTO){
            if (xScaleTypeMode == AUTO){
                //permet de tester si on peut ou non utiliser une échelle log
                if (linXRanges.producersRange.getMin().getSign() < 0){
                    resultXScaleType = scaleTypeLIN;
                    resultXRange = linXRanges.extendedRange;
                    xLinLogSolved = true;
                }
                else{
                    //assumes that log = lin for all positive values
                    resultXScaleType = scaleTypeLIN;
                    resultXRange = linXRanges.extendedRange;
                    xLinLogSolved = false;
                }
            }
            else{
                resultXScaleType = xScaleType;
                if (ScaleType.LOG_SCALE.equals(xScaleType)){
                    if (logXRanges != null){
                        resultXRange = logXRanges.extendedRange;
                    }
                    else{
                        resultXRange = null;
                    }
                }
                else{
                    resultXRange = linXRanges.extendedRange;
                }
            }
        }
        else{
            // In FIXED range mode the user's range is used unchanged, even when the scale type is
            // still chosen automatically.
            resultXRange = xRange;
            if (xScaleTypeMode == AUTO){
                resultXScaleType = scaleTypeLIN;
            }
            else{
                resultXScaleType = xScaleType;
            }
        }
        
        //check negative range
        if (resultXRange == null){
            displayNegativeXWarning = true;
            return false;
        }
        
        //choose y range taking x range into account
        PlottingPlotterParameters plotterParametersYLin = new PlottingPlotterParameters(plotterParameters);
        plotterParametersYLin.setXScaleType(resultXScaleType);
        plotterParametersYLin.setYScaleType(ScaleType.LIN_SCALE);
        ChoosenRanges linYRanges = chooseYRange(layers,plotterParametersYLin,resultXRange);
        
        //cope with absence of ranges
        if (linYRanges == null || linYRanges.producersRange.isEmpty()){
            return false;
        }
        
        //choose logarithmic y range taking x range into account
        ChoosenRanges logYRanges = null;
        boolean yPositiveRange = linYRanges.producersRange.getMax().getSign() > 0;
        if (yPositiveRange){
            PlottingPlotterParameters plotterParametersYLog = new PlottingPlotterParameters(plotterParameters);
            plotterParametersYLog.setXScaleType(resultXScaleType);
            plotterParametersYLog.setYScaleType(ScaleType.LOG_SCALE); 
            logYRanges = chooseYRange(layers,plotterParametersYLog,resultXRange);
        }
 
        //choose final y scale type and range
        ValueRange resultYRange = null;
        ScaleType resultYScaleType = null;
        boolean yLinLogSolved = false;
        if (yRangeMode == AUTO){
            if (yScaleTypeMode == AUTO){
                //permet de tester si on peut ou non utiliser une échelle log
                if (linYRanges.producersRange.getMin().getSign() < 0){
                    resultYScaleType = ScaleType.LIN_SCALE;
                    resultYRange = linYRanges.extendedRange;
                    yLinLogSolved = true;
                }
                else{
                    //assumes that log = lin for all positive values
                    resultYScaleType = ScaleType.LIN_SCALE;
                    resultYRange = linYRanges.extendedRange;
                    yLinLogSolved = false;
                }
            }
            else{
                resultYScaleType = yScaleType;
                if (ScaleType.LOG_SCALE.equals(yScaleType)){
                    if (logYRanges != null){
                        resultYRange = logYRanges.extendedRange;
                    }
                    else{
                        resultYRange = null;
                    }
                }
                else{
                    resultYRange = linYRanges.extendedRange;
                }
            }
        }
        else{
            resultYRange = yRange;
            if (yScaleTypeMode == AUTO){
                resultYScaleType = ScaleType.LIN_SCALE;
            }
            else{
                resultYScaleType = yScaleType;
            }
        }
        
        //check negative range
        if (resultYRange == null){
            displayNegativeYWarning = true;
            return false;
        }
        
        //choose x y scale type
        // added udpated plotterParameters with these chosen range and scale tyoe
        List<Plot> plots;
        // Plots are built only if at least one axis is in AUTO scale mode. The repartition
        // statistics then run on plots laid out with the provisional scale types and ranges.
        int autoScaleTypesInt = 0;
        if (xScaleTypeMode == AUTO || yScaleTypeMode == AUTO){
            PlottingPlotterParameters plotterParametersXYLin = new PlottingPlotterParameters(plotterParameters);
            plotterParametersXYLin.setXScaleType(resultXScaleType);
            plotterParametersXYLin.setYScaleType(resultYScaleType);
            plotterParametersXYLin.setXRange(resultXRange);
            plotterParametersXYLin.setYRange(resultYRange);
            
            plots = getPlots(layers,plotterParametersXYLin);
            
            autoScaleTypesInt = chooseAutomaticScaleTypes(plots);
            
            // The switch to log applies only when the lin/log choice was left open. A fixed user
            // range is passed through safeRange for log instead of being replaced.
            if (xScaleTypeMode == AUTO && xLinLogSolved == false){
                //use the precooked logXRange partially resolved before
                boolean autoScaleTypeXLog = (autoScaleTypesInt & AUTO_SCALE_TYPE_X_LOG) != 0;
                if (autoScaleTypeXLog){
                    resultXScaleType = ScaleType.LOG_SCALE;
                    if (xRangeMode == AUTO){
                        // This reuses the log range computed before the Y pass; it is not
                        // recomputed with the final Y settings.
                        resultXRange = logXRanges.extendedRange;
                    }
                    else{ 
                        resultXRange = ScalesSupport.safeRange(xRange,true);
                    }
                }
            }
            if (yScaleTypeMode == AUTO && yLinLogSolved == false){
                boolean autoScaleTypeYLog = (autoScaleTypesInt & AUTO_SCALE_TYPE_Y_LOG) != 0;
                if (autoScaleTypeYLog){
                    resultYScaleType = ScaleType.LOG_SCALE;
                    if (yRangeMode == AUTO){
                        resultYRange = logYRanges.extendedRange;
                    }
                    else{
                        resultYRange = ScalesSupport.safeRange(yRange,true);
                    }
                }
            }            
        }

        
        // compute the warning flags
        // computation of negativeXValues:
        //  - we computed all the x ranges for all the plot producers
        //  - if the xScaleType == LOG and exist a range
        //   containing negative values then we display the warning
        PlottingPlotterParameters plotterParametersWarning = new PlottingPlotterParameters(plotterParameters);
        plotterParametersWarning.setXScaleType(resultXScaleType);
        plotterParametersWarning.setYScaleType(resultYScaleType);
        plotterParametersWarning.setXRange(resultXRange);
        plotterParametersWarning.setYRange(resultYRange);
        
        // The xScaleType and yScaleType fields still hold the values from before this call here,
        // because they are only overwritten below; the warning flags are computed before that
        // assignment.
        displayNegativeXWarning = ScaleType.LOG_SCALE.equals(xScaleType)
                && negativeXValues(layers,plotterParametersWarning);
       
        displayNegativeYWarning = ScaleType.LOG_SCALE.equals(yScaleType)
            && negativeYValues(layers,plotterParametersWarning,resultXRange);
        
        
        if (logger.isDebugEnabled()){
            logger.debug("computeScales result :");
            logger.debug(" X: "+resultXScaleType+" "+resultXRange);
            logger.debug(" Y: "+resultYScaleType+" "+resultYRange);
        }
        
        // The fields are assigned only after every check has passed. Any earlier false return
        // leaves the previous ranges and scale types in place and changes at most a warning flag.
        xScaleType = resultXScaleType;
        yScaleType = resultYScaleType;

        xRange = resultXRange;
        yRange = resultYRange;
        
        return true;
    }

    
    /**
     * Choose x range automatically
     * @see PlotterScales#computeScales(PlotType, List, PlottingPlotterParameters)
     */
    private ChoosenRanges chooseXRange(List<Layer> layers,
            PlottingPlotterParameters plotterParameters){

        // Each layer's automatic x range is merged by union. A producer throwing
        // RenderingException is logged and skipped, so the other layers still count. The method
        // returns null when no layer yields a range.
        ChoosenRanges result = new ChoosenRanges();
        result.producersRange = null;
        result.extendedRange = null;
        
        //true if log scale
        boolean isLogScale = ScaleType.LOG_SCALE.equals(plotterParameters.getXScaleType());
        
        //merge all producers ranges
        for (Layer layer : layers){
            
            PlotProducer plotProducer = layer.getPlotProducer();
            RenderingDataParameters dataParameters = layer.getDataParameters();
            
            try {
                //automatic range
                ValueRange producerRange = plotProducer.getAutomaticXRange(plotterParameters, dataParameters);
                
                //extends this range if necessary
                ValueRange enlargedRange = producerRange;
                // Enlargement follows each producer's default plot property, while producersRange
                // always receives the raw range.
                boolean enlargeXRange = plotProducer.getDefaultPlotProperty().isEnlargeXRange();
                if (enlargeXRange){
                    enlargedRange = ScalesSupport.enlargeRange(producerRange, isLogScale);
                }
                
                result.producersRange = (result.producersRange == null ? producerRange
                        : result.producersRange.union(producerRange));
                result.extendedRange = (result.extendedRange == null ? enlargedRange
                        : result.extendedRange.union(enlargedRange));
            }
            catch(RenderingException e){
                logger.error("chooseXRange",e);
            }
        }
        
        //cope with absence of ranges
        if (result.producersRange == null){
            return null;
        }
        
        
        //if extendedRange is a point (min == max)
        // then enlarge it
        if (result.extendedRange.isPoint()){
            result.extendedRange = ScalesSupport.enlargeRange(result.extendedRange, isLogScale);
        }
        
        //result.extendedRange could be illegal if it contains negative values
        //when using logarithmic scale
        //in this case we try to solve this problem before test
        //negativeXValues() in method
        //computeScales()
        //e.g. xmin xmax negative and inverted when scale is logarithmic
        result.extendedRange = ScalesSupport.safeRange(result.extendedRange, isLogScale);
         
        return result;
    }

    /**
     * Choose y range automatically
     * Take x range into account
     * @see PlotterScales#computeScales(PlotType, List, PlottingPlotterParameters)
     */
    private ChoosenRanges chooseYRange(List<Layer> layers,
            PlottingPlotterParameters plotterParameters,
            ValueRange xRange){

        ChoosenRanges result = new ChoosenRanges();
        result.producersRange = null;
        result.extendedRange = null;
        
        //true if log scale
        boolean isLogScale = ScaleType.LOG_SCALE.equals(plotterParameters.getYScaleType());
        
        //merge all producers ranges
        for (Layer layer : layers){
            
            PlotProducer plotProducer = layer.getPlotProducer();
            RenderingDataParameters dataParameters = layer.getDataParameters();
            // The factor comes from the layer's plot property, not from the producer's default
            // property.
            BigDecimal normalizationFactor = layer.getPlotProperty().getNormalizationFactor();
           
            try {
                //automatic range
                ValueRange producerRange = plotProducer.getAutomaticYRange(plotterParameters, dataParameters,xRange);
                
                //multiply by the normalization factor
                producerRange = producerRange.scalMult(normalizationFactor.doubleValue());
                
                result.producersRange = (result.producersRange == null ? producerRange
                        : result.producersRange.union(producerRange));
            }
            catch(RenderingException e){
                logger.error("chooseYRange",e);
            }
        }
        
        //cope with absence of ranges
        if (result.producersRange == null){
            return null;
        }
        
        //enlarge this range
        result.extendedRange = ScalesSupport.enlargeRange(result.producersRange, isLogScale);
        
        //result.extendedRange could be illegal if it contains negative values
        //when using logarithmic scale
        //in this case we try to solve this problem before test
        //negativeYValues() in method
        //computeScales()
        //e.g. ymin ymax negative and inverted when scale is logarithmic
        result.extendedRange = ScalesSupport.safeRange(result.extendedRange, isLogScale);
        
        return result;
    }
    
    /**
     * Check if there is negative x-values
     * @see PlotterScales#computeScales(PlotType, List, PlottingPlotterParameters)
     */
    private boolean negativeXValues(List<Layer> layers,
           PlottingPlotterParameters plotterParameters){
        
        //compute the warning flags
        //computation of negativeXValues:
        //  - we computed all the x ranges for all the plot producers
        //  - if the xScaleType == LOG and exist a range
        //   containing negative values then we display the warning
        
        boolean isLogScale = plotterParameters.getXScaleType().equals(ScaleType.LOG_SCALE);
            
        // Zero counts as invalid too, because log is undefined there. The first producer range
        // with min <= 0 returns true, while empty ranges and failing producers are skipped.
        // getXRange is used here, not getAutomaticXRange.
        if (!isLogScale){
            return false;
        }
        
        //for each producer...
        for (Layer layer : layers){
            
            PlotProducer plotProducer = layer.getPlotProducer();
            RenderingDataParameters dataParameters = layer.getDataParameters();
            try {
                ValueRange producerRange = plotProducer.getXRange(plotterParameters, dataParameters);
                if (producerRange.isEmpty()){
                    continue;
                }
                if (producerRange.getMin().getSign() <= 0){
                    return true;
                }
            }
            catch(RenderingException e){
                logger.error("negativeXValues",e);
            }
        }
        
        return false;
    }

    /**
     * Check if there is negative y-values
     * @see PlotterScales#computeScales(PlotType, List, PlottingPlotterParameters)
     */
    private boolean negativeYValues(List<Layer> layers,
            PlottingPlotterParameters plotterParameters,
            ValueRange xRange){
        
        //compute the warning flags
        //computation of negativeYValues:
        //- we computed all the y ranges for all the plot producers
        //- if the yScaleType == LOG and exist a range
        //containing negative values then we display the warning
        
        boolean isLogScale = plotterParameters.getYScaleType().equals(ScaleType.LOG_SCALE);
        
        if (!isLogScale){
            return false;
        }
        
        //for each producer...
        for (Layer layer : layers){
            
            PlotProducer plotProducer = layer.getPlotProducer();
            RenderingDataParameters dataParameters = layer.getDataParameters();
            try {
                // This is the same test as for X, with each producer's y range taken within the
                // given x range.
                ValueRange producerRange = plotProducer.getYRange(plotterParameters, dataParameters,xRange);
                if (producerRange.isEmpty()){
                    continue;
                }
                if (producerRange.isEmpty() || producerRange.getMin().getSign() <= 0){
                    return true;
                }
            }
            catch(RenderingException e){
                logger.error("negativeYValues",e);
            }
        }
        
        return false;
    }

    /**
     * Utility for chooseAutomaticScaleTypes()
     * @see PlotterScales#chooseAutomaticScaleTypes(List)
     */
    private List<Plot> getPlots(List<Layer> layers,
            PlottingPlotterParameters plotterParameters){
            
        // Layers whose producer throws are left out, so the list may be shorter than layers.
        List<Plot> result = new ArrayList<Plot>();
        
        //for each producer...
        for (Layer layer : layers){
            
            PlotProducer plotProducer = layer.getPlotProducer();
            RenderingDataParameters dataParameters = layer.getDataParameters();
            try {
                Plot plot = plotProducer.getPlot(plotterParameters, dataParameters);
                result.add(plot);
            }
            catch(RenderingException e){
                logger.error("getPlots",e);
            }
       }
       
       return result;
    }

    /**
     * Choose automatcilly if x and y log scale for axis
     * with correct ranges (xRange and yRange)
     * @see PlotterScales#computeScales(PlotType, List, PlottingPlotterParameters)
     */
    private int chooseAutomaticScaleTypes(List<Plot> plots){
    
        //computation of some statistics on the repartition of the plots
        
        //range to take into account
        PlotRangesVisitor rangesVisitor = new PlotRangesVisitor(); 
        
        for (Plot plot : plots){
            plot.accept(rangesVisitor);  
        }
        
        ValueRange plotsXRange = rangesVisitor.getXRange();
        ValueRange plotsYRange = rangesVisitor.getYRange();
        
        //cope with absence of ranges
        if(plotsXRange.isEmpty() || plotsYRange.isEmpty()){
            return 0;
        }
    
        // statistics
        PlotRepartitionVisitor repartitionVisitor =
            new PlotRepartitionVisitor(plotsXRange,plotsYRange);

        for (Plot plot : plots){
            plot.accept(repartitionVisitor);
        }

        boolean chooseXLogScale = repartitionVisitor.chooseXLogScale();
        boolean chooseYLogScale = repartitionVisitor.chooseYLogScale();
        
        // For example, only Y log gives 2, and X and Y log gives 3.
        return (chooseXLogScale?AUTO_SCALE_TYPE_X_LOG : 0) +
            (chooseYLogScale?AUTO_SCALE_TYPE_Y_LOG : 0);
    }
    
}
