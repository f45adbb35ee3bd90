/*
 * Assembles the XStream instance used to read and write JANIS XML: viewer states, application
 * settings, units, ranges, variables, data functions, weighting spectra, own data and book
 * navigation. Each family gets its custom converter registered, and aliases give short element
 * names to classes written by reflection. Several framework types are declared immutable, so their
 * instances are written in full instead of as back-references. Permissions are added last and
 * restrict which classes reading may instantiate. Each call builds a new instance; nothing is
 * cached.
 */
package org.brametro.janis.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;

import org.brametro.janis.book.BarnBookItemKeyXStreamConverter;
import org.brametro.janis.book.BarnBookItemNavigator;
import org.brametro.janis.book.BarnBookItemNavigatorXStreamConverter;
import org.brametro.janis.book.BarnBookPage;
import org.brametro.janis.book.xml.BarnBookPageXStreamConverter;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.VariableDimensionXStreamConverter;
import org.brametro.janis.data.VariableXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionEquationXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionLinearCombinationXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionLinkDirectXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionLinkXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionProductEXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionProductSqrtEXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionProductXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionRatioXStreamConverter;
import org.brametro.janis.data.calculus.DataFunctionUnionXStreamConverter;
import org.brametro.janis.data.calculus.EquationXStreamConverter;
import org.brametro.janis.format.endf.data.weighting.AverageGroupSet;
import org.brametro.janis.format.endf.data.weighting.BoundsGroupSet;
import org.brametro.janis.format.endf.data.weighting.ConstantSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.FissionSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.FusionSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.GeneralSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.MaxwellSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.PWRSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SlowingSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.UniformGroupSet;
import org.brametro.janis.format.endf.data.weighting.WeightingDataNodeXStreamConverter;
import org.brametro.janis.format.endf.data.weighting.XYSpectrumParameters;
import org.brametro.janis.format.own.data.OwnDataXStreamConverter;
import org.brametro.janis.ui.renderer.RendererState;
import org.brametro.janis.ui.renderer.RendererStateXStreamConverter;
import org.brametro.janis.ui.viewer.common.settings.AbstractSettingsXStreamConverter;
import org.brametro.janis.ui.viewer.decaypathviewer.DecayPathStateXStreamConverter;
import org.brametro.janis.ui.viewer.infoviewer.InfoViewerStateXStreamConverter;
import org.brametro.janis.ui.viewer.mapviewer.MapViewerStateXStreamConverter;
import org.brametro.janis.ui.viewer.plotter.PlotDataXStreamConverter;
import org.brametro.janis.ui.viewer.plotter.PlotterStateXStreamConverter;
import org.brametro.janis.ui.viewer.plotter.layers.PlotDataLayerXStreamConverter;
import org.brametro.janis.ui.viewer.plotter.settings.PlotsPropertiesSchemeXStreamConverter;
import org.brametro.janis.ui.viewer.tabler.TableDataXStreamConverter;
import org.brametro.janis.ui.viewer.tabler.TablerStateXStreamConverter;
import org.brametro.janis.ui.viewer.tabler.layers.TableDataLayerXStreamConverter;
import org.brametro.janis.ui.viewer.tablersimple.TablerSimpleStateXStreamConverter;
import org.brametro.math.units.BaseUnit;
import org.brametro.math.units.DerivedUnit;
import org.brametro.math.units.DimensionlessUnit;
import org.brametro.math.units.NamedUnit;
import org.brametro.math.units.ScaledUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * Creating a pre-configured XStream instance with all necessary
 * JANIS XML converters and aliases.
 */

public class JANISXStreamConfig {

	private JANISXStreamConfig() {
	}

	/**
	 * An alias renamed here changes both the element name written and the one expected on reading,
	 * so XML already written under the old name would no longer map to its class.
	 */
	public static XStream buildXStream() {

		XStream xstream = new XStream();
		// Passed as the referenceable flag to every addImmutableType below: false makes XStream
		// write each unit, variable or dimension in full at every occurrence rather than as a
		// reference to an earlier element.
		boolean immutablesReferencable = false;

		// data viewer state xml (de)serializers
		xstream.registerConverter(new RendererStateXStreamConverter());
		// Custom converters take over from reflection for any class their canConvert accepts, so
		// the XML layout of these state objects is defined inside the converters, not by their
		// fields.
		xstream.registerConverter(new PlotterStateXStreamConverter());
		xstream.registerConverter(new PlotDataXStreamConverter());
		xstream.registerConverter(new PlotDataLayerXStreamConverter());
		xstream.registerConverter(new TablerStateXStreamConverter());
		xstream.registerConverter(new TableDataXStreamConverter());
		xstream.registerConverter(new TableDataLayerXStreamConverter());
		xstream.registerConverter(new InfoViewerStateXStreamConverter());
		xstream.registerConverter(new TablerSimpleStateXStreamConverter());
		xstream.registerConverter(new MapViewerStateXStreamConverter());
		xstream.registerConverter(new DecayPathStateXStreamConverter());
		// Reads the XStream annotations declared on RendererState; XStream ignores annotations
		// unless a class is processed this way or autodetection is on.
		xstream.processAnnotations(RendererState.class);

		// app settings xml (de)serializers

		xstream.registerConverter(new AbstractSettingsXStreamConverter());
		xstream.registerConverter(new PlotsPropertiesSchemeXStreamConverter());

		// framework objects xml (de)serializers

		xstream.aliasType("unit", Unit.class);
		// Because aliasType is used, the "unit" alias covers Unit and its subtypes, and
		// UnitXStreamConverter writes any of them as its symbol text.
		xstream.registerConverter(new UnitXStreamConverter());
		// The five concrete unit classes are marked immutable, so repeated units are written again
		// as symbols instead of as references.
		xstream.addImmutableType(BaseUnit.class, immutablesReferencable);
		xstream.addImmutableType(DerivedUnit.class, immutablesReferencable);
		xstream.addImmutableType(DimensionlessUnit.class, immutablesReferencable);
		xstream.addImmutableType(NamedUnit.class, immutablesReferencable);
		xstream.addImmutableType(ScaledUnit.class, immutablesReferencable);

		xstream.alias("range", ValueRange.class);
		xstream.registerConverter(new ValueRangeXStreamConverter());

		// Variables and dimensions follow the same pattern as units: immutable, not referenceable,
		// and handled by a dedicated converter.
		xstream.addImmutableType(Variable.class, immutablesReferencable);
		xstream.registerConverter(new VariableXStreamConverter());

		xstream.addImmutableType(VariableDimension.class, immutablesReferencable);
		xstream.registerConverter(new VariableDimensionXStreamConverter());

		// One converter per data function class; a class without a converter here would be written
		// field by field by reflection.
		xstream.registerConverter(new DataFunctionLinearCombinationXStreamConverter());
		xstream.registerConverter(new DataFunctionProductXStreamConverter());
		xstream.registerConverter(new DataFunctionProductEXStreamConverter());
		xstream.registerConverter(new DataFunctionProductSqrtEXStreamConverter());
		xstream.registerConverter(new DataFunctionRatioXStreamConverter());
		xstream.registerConverter(new DataFunctionUnionXStreamConverter());
		xstream.registerConverter(new DataFunctionLinkXStreamConverter());
		xstream.registerConverter(new DataFunctionLinkDirectXStreamConverter());
		xstream.registerConverter(new DataFunctionEquationXStreamConverter());
		xstream.registerConverter(new EquationXStreamConverter());

		xstream.registerConverter(new WeightingDataNodeXStreamConverter());
		// Short element names for spectrum parameter and group set classes in place of their fully
		// qualified names.
		xstream.alias("spectrumConstant", ConstantSpectrumParameters.class);
		xstream.alias("spectrumFission", FissionSpectrumParameters.class);
		xstream.alias("spectrumFusion", FusionSpectrumParameters.class);
		xstream.alias("spectrumGeneral", GeneralSpectrumParameters.class);
		xstream.alias("spectrumMaxwell", MaxwellSpectrumParameters.class);
		xstream.alias("spectrumPWR", PWRSpectrumParameters.class);
		xstream.alias("spectrumSlowing", SlowingSpectrumParameters.class);
		xstream.alias("spectrumXY", XYSpectrumParameters.class);
		xstream.alias("groupsAverage", AverageGroupSet.class);
		xstream.alias("groupsBounds", BoundsGroupSet.class);
		xstream.alias("groupsUniform", UniformGroupSet.class);
		// definitionRange is left out of the XML of SpectrumParameters and its subclasses when
		// they are serialized by reflection, and on reading the field is not set from the XML.
		xstream.omitField(SpectrumParameters.class, "definitionRange");

		xstream.registerConverter(new OwnDataXStreamConverter());

		xstream.registerConverter(new BarnBookItemKeyXStreamConverter());
		xstream.registerConverter(new BarnBookItemNavigatorXStreamConverter());
		xstream.registerConverter(new BarnBookPageXStreamConverter());
		// aliasType makes "book-navigation" and "book-page" apply to subclasses of these book
		// classes too.
		xstream.aliasType("book-navigation", BarnBookItemNavigator.class);
		xstream.aliasType("book-page", BarnBookPage.class);
		
		// XStream security

		xstream.addPermission(NoTypePermission.NONE);

		// NoTypePermission.NONE above cleared every permission, so reading is restricted to the
		// types permitted by the calls that follow: null, primitives and their wrappers,
		// collections, and the org.brametro packages.
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);

		// allowTypeHierarchy admits Collection and every implementing class, so standard lists and
		// sets inside saved states can be read back.
		xstream.allowTypeHierarchy(Collection.class);
		// The ** wildcard also matches nested packages under org.brametro.
		xstream.allowTypesByWildcard(new String[]{"org.brametro.**"});

		return xstream;
	}

}
