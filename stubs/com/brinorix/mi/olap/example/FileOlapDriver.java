/*
 * STAND-IN: for an OLAP server and its XMLA driver, behind a source whose connection method is
 * XMLAOLAP. No XMLA driver or OLAP server is served by a package registry; this olap4j driver
 * answers MDX from a small data file instead. It evaluates a plain subset of MDX and has no
 * metadata, calculated members or formatting.
 */
package com.brinorix.mi.olap.example;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapStatement;
import org.olap4j.Position;
import org.olap4j.mdx.AxisNode;
import org.olap4j.mdx.CallNode;
import org.olap4j.mdx.IdentifierNode;
import org.olap4j.mdx.IdentifierSegment;
import org.olap4j.mdx.ParseTreeNode;
import org.olap4j.mdx.Quoting;
import org.olap4j.mdx.SelectNode;
import org.olap4j.mdx.Syntax;
import org.olap4j.mdx.parser.impl.DefaultMdxParserImpl;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Member;

/**
 * An olap4j driver for URLs jdbc:fileolap:FILE, FILE a file path or a class path resource as
 * classpath:path. The file holds cubes: a line [NAME] starts one, the next line names its columns
 * as NAME:DIMENSION or NAME:MEASURE, the lines after it are facts of comma-separated values
 * (a measure number, or nothing); lines starting with # are comments. A missing file fails the
 * connection. The catalog is the file, so any catalog name is taken.<br>
 * <br>
 * Queries are SELECT axes FROM [cube] [WHERE tuple]. An axis is a set: {set, ...}, a member
 * [Dimension].[name], all members of a dimension [Dimension].Members (in the order the facts name
 * them), a tuple (set, ...) and CrossJoin(set, set) or set * set. The measures are the members of
 * the dimension Measures. A cell is the sum of its measure (the first one when no coordinate
 * names one) over the facts of all its members and the slicer's; empty when no fact has a value.
 */
public class FileOlapDriver implements Driver {

	private static final String PREFIX = "jdbc:fileolap:";
	private static final String MEASURES = "Measures";

	static {
		try {
			DriverManager.registerDriver(new FileOlapDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static class Cube {
		final List<String> dimensions = new ArrayList<String>();
		final List<String> measures = new ArrayList<String>();
		/** The members of each dimension, Measures included, in the order of the facts */
		final Map<String, List<String>> members = new LinkedHashMap<String, List<String>>();
		final List<String[]> facts = new ArrayList<String[]>();
		final List<Double[]> values = new ArrayList<Double[]>();
	}

	/** A member of a cube: its dimension and its name */
	private static class Coordinate {
		final String dimension;
		final String name;

		Coordinate(String dimension, String name) {
			this.dimension = dimension;
			this.name = name;
		}
	}

	/** What a stand-in object answers to a method, UNSUPPORTED for a method it refuses */
	private interface Answer {
		Object answer(Object self, String method, Object[] args) throws Exception;
	}

	private static final Object UNSUPPORTED = new Object();

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		Map<String, Cube> cubes = read(url.substring(PREFIX.length()));
		boolean[] closed = { false };
		// Only unwrap, isWrapperFor, setCatalog, createStatement without arguments, close and
		// isClosed are answered here. Every other OlapConnection or java.sql.Connection method,
		// such as getMetaData or getOlapSchema, throws UnsupportedOperationException, where an
		// olap4j connection would answer it.
		return proxy(OlapConnection.class, url, (self, method, args) -> {
			switch (method) {
			case "unwrap": return ((Class<?>) args[0]).cast(self);
			case "isWrapperFor": return ((Class<?>) args[0]).isInstance(self);
			case "setCatalog": return null;
			case "createStatement":
				if (args != null) return UNSUPPORTED;
				// The statement answers only executeOlapQuery with an MDX string, and close. The
				// executeOlapQuery overload that takes a SelectNode, and every java.sql.Statement
				// method, throw UnsupportedOperationException here, unlike an olap4j statement.
				return proxy(OlapStatement.class, "statement", (statement, m, a) -> "executeOlapQuery".equals(m) && a[0] instanceof String
						? execute(cubes, (String) a[0]) : "close".equals(m) ? null : UNSUPPORTED);
			case "close": closed[0] = true; return null;
			case "isClosed": return closed[0];
			default: return UNSUPPORTED;
			}
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Map<String, Cube> read(String file) throws SQLException {
		Map<String, Cube> cubes = new LinkedHashMap<String, Cube>();
		try (InputStream in = file.startsWith("classpath:")
				? FileOlapDriver.class.getClassLoader().getResourceAsStream(file.substring("classpath:".length()))
				: new FileInputStream(file)) {
			if (in == null) throw new SQLException("No OLAP data file " + file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			Cube cube = null;
			List<String> kinds = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					cube = new Cube();
					cubes.put(line.substring(1, line.length() - 1), cube);
					kinds = null;
				} else if (kinds == null) {
					kinds = new ArrayList<String>();
					for (String column : line.split(",")) {
						String[] nameAndKind = column.trim().split(":");
						kinds.add(nameAndKind[1]);
						if ("MEASURE".equals(nameAndKind[1])) cube.measures.add(nameAndKind[0]);
						else cube.dimensions.add(nameAndKind[0]);
						cube.members.put(nameAndKind[0], new ArrayList<String>());
					}
					cube.members.put(MEASURES, cube.measures);
				} else {
					String[] values = line.split(",", -1);
					String[] fact = new String[cube.dimensions.size()];
					Double[] measures = new Double[cube.measures.size()];
					for (int i = 0, d = 0, m = 0; i < kinds.size(); i++) {
						String value = values[i].trim();
						if ("MEASURE".equals(kinds.get(i))) {
							measures[m++] = value.isEmpty() ? null : Double.valueOf(value);
						} else {
							List<String> members = cube.members.get(cube.dimensions.get(d));
							if (!members.contains(value)) members.add(value);
							fact[d++] = value;
						}
					}
					cube.facts.add(fact);
					cube.values.add(measures);
				}
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException("Cannot read OLAP data file " + file + ": " + e, e);
		}
		return cubes;
	}

	private static CellSet execute(Map<String, Cube> cubes, String mdx) throws OlapException {
		SelectNode select = new DefaultMdxParserImpl().parseSelect(mdx);
		if (!select.getWithList().isEmpty()) throw new OlapException("WITH is not supported by the stand-in OLAP server");
		List<IdentifierSegment> from = ((IdentifierNode) select.getFrom()).getSegmentList();
		Cube cube = cubes.get(from.get(from.size() - 1).getName());
		if (cube == null) throw new OlapException("No cube " + select.getFrom());

		List<Coordinate> slicer = new ArrayList<Coordinate>();
		if (select.getFilterAxis() != null && select.getFilterAxis().getExpression() != null) {
			List<List<Coordinate>> tuples = set(cube, select.getFilterAxis().getExpression());
			if (tuples.size() != 1) throw new OlapException("The slicer must be one tuple");
			slicer = tuples.get(0);
		}

		List<AxisNode> axisNodes = new ArrayList<AxisNode>(select.getAxisList());
		axisNodes.sort((a, b) -> a.getAxis().axisOrdinal() - b.getAxis().axisOrdinal());
		Map<Position, List<Coordinate>> tuplesOfPositions = new IdentityHashMap<Position, List<Coordinate>>();
		List<CellSetAxis> axes = new ArrayList<CellSetAxis>();
		for (AxisNode axisNode : axisNodes) {
			if (axisNode.isNonEmpty()) throw new OlapException("NON EMPTY is not supported by the stand-in OLAP server");
			List<Position> positions = new ArrayList<Position>();
			for (List<Coordinate> tuple : set(cube, axisNode.getExpression())) {
				List<Member> members = new ArrayList<Member>();
				for (Coordinate coordinate : tuple) members.add(member(coordinate));
				int ordinal = positions.size();
				Position position = proxy(Position.class, members.toString(), (self, method, args) ->
						"getMembers".equals(method) ? members : "getOrdinal".equals(method) ? ordinal : UNSUPPORTED);
				positions.add(position);
				tuplesOfPositions.put(position, tuple);
			}
			List<Position> axisPositions = Collections.unmodifiableList(positions);
			// The axis answers only getPositions and getPositionCount. Other CellSetAxis methods,
			// such as getAxisOrdinal, getCellSet, getAxisMetaData or iterator, throw
			// UnsupportedOperationException, which olap4j's axis does not do.
			axes.add(proxy(CellSetAxis.class, axisNode.getAxis().name(), (self, method, args) ->
					"getPositions".equals(method) ? axisPositions : "getPositionCount".equals(method) ? axisPositions.size() : UNSUPPORTED));
		}
		List<Coordinate> where = slicer;
		return proxy(CellSet.class, mdx, (self, method, args) -> {
			switch (method) {
			case "getAxes": return axes;
			case "getCell":
				// Of the CellSet.getCell overloads, only the one taking Position arguments is
				// answered. getCell with an int ordinal or with a list of coordinates throws
				// UnsupportedOperationException here, unlike olap4j, which answers all three.
				if (!(args[0] instanceof Position[])) return UNSUPPORTED;
				List<Coordinate> coordinates = new ArrayList<Coordinate>(where);
				for (Position position : (Position[]) args[0]) coordinates.addAll(tuplesOfPositions.get(position));
				Double value = value(cube, coordinates);
				// The cell answers only getValue. getFormattedValue, isNull, getCoordinateList and
				// the other Cell methods throw UnsupportedOperationException here.
				return proxy(org.olap4j.Cell.class, String.valueOf(value), (cell, m, a) -> "getValue".equals(m) ? value : UNSUPPORTED);
			case "close": return null;
			default: return UNSUPPORTED;
			}
		});
	}

	/** The tuples of a set expression */
	private static List<List<Coordinate>> set(Cube cube, ParseTreeNode node) throws OlapException {
		List<List<Coordinate>> tuples = new ArrayList<List<Coordinate>>();
		if (node instanceof IdentifierNode) {
			List<IdentifierSegment> segments = ((IdentifierNode) node).getSegmentList();
			String dimension = segments.get(0).getName();
			IdentifierSegment last = segments.get(segments.size() - 1);
			List<String> members = cube.members.get(dimension);
			if (members == null) throw new OlapException("No dimension " + dimension + " in " + node);
			if (last.getQuoting() == Quoting.UNQUOTED && "Members".equalsIgnoreCase(last.getName())) {
				for (String name : members) tuples.add(Collections.singletonList(new Coordinate(dimension, name)));
			} else if (segments.size() > 1 && members.contains(last.getName())) {
				tuples.add(Collections.singletonList(new Coordinate(dimension, last.getName())));
			} else {
				throw new OlapException("No member " + node);
			}
			return tuples;
		}
		if (node instanceof CallNode) {
			CallNode call = (CallNode) node;
			if (call.getSyntax() == Syntax.Braces) {
				for (ParseTreeNode arg : call.getArgList()) tuples.addAll(set(cube, arg));
				return tuples;
			}
			if (call.getSyntax() == Syntax.Parentheses || (call.getSyntax() == Syntax.Infix && "*".equals(call.getOperatorName()))
					|| (call.getSyntax() == Syntax.Function && "CrossJoin".equalsIgnoreCase(call.getOperatorName()))) {
				tuples.add(new ArrayList<Coordinate>());
				for (ParseTreeNode arg : call.getArgList()) {
					List<List<Coordinate>> joined = new ArrayList<List<Coordinate>>();
					for (List<Coordinate> left : tuples) {
						for (List<Coordinate> right : set(cube, arg)) {
							List<Coordinate> tuple = new ArrayList<Coordinate>(left);
							tuple.addAll(right);
							joined.add(tuple);
						}
					}
					tuples = joined;
				}
				return tuples;
			}
		}
		throw new OlapException("The stand-in OLAP server does not evaluate " + node);
	}

	/** The sum of the cell's measure over the facts of all its coordinates, null when none has a value */
	private static Double value(Cube cube, List<Coordinate> coordinates) {
		int measure = 0;
		for (Coordinate coordinate : coordinates) {
			if (MEASURES.equals(coordinate.dimension)) measure = cube.measures.indexOf(coordinate.name);
		}
		Double sum = null;
		facts: for (int f = 0; f < cube.facts.size(); f++) {
			for (Coordinate coordinate : coordinates) {
				if (!MEASURES.equals(coordinate.dimension)
						&& !coordinate.name.equals(cube.facts.get(f)[cube.dimensions.indexOf(coordinate.dimension)])) continue facts;
			}
			Double value = cube.values.get(f)[measure];
			if (value != null) sum = (sum == null) ? value : sum + value;
		}
		return sum;
	}

	private static Member member(Coordinate coordinate) {
		String hierarchyName = "[" + coordinate.dimension + "]";
		String uniqueName = hierarchyName + ".[" + coordinate.name + "]";
		Hierarchy hierarchy = proxy(Hierarchy.class, hierarchyName, (self, method, args) ->
				"getUniqueName".equals(method) ? hierarchyName : "getName".equals(method) ? coordinate.dimension : UNSUPPORTED);
		// The member answers only its unique name, its name and caption (both the bare member
		// name), and its hierarchy. getLevel, getDimension, getChildMembers and the other olap4j
		// Member methods throw UnsupportedOperationException here. The hierarchy above likewise
		// answers only its names.
		return proxy(Member.class, uniqueName, (self, method, args) -> {
			switch (method) {
			case "getUniqueName": return uniqueName;
			case "getName": case "getCaption": return coordinate.name;
			case "getHierarchy": return hierarchy;
			default: return UNSUPPORTED;
			}
		});
	}

	/** An object of an olap4j type that answers as answer does and refuses what it does not answer */
	private static <T> T proxy(Class<T> type, String description, Answer answer) {
		return type.cast(Proxy.newProxyInstance(FileOlapDriver.class.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals": return self == args[0];
				case "hashCode": return System.identityHashCode(self);
				default: return description;
				}
			}
			Object result = answer.answer(self, method.getName(), args);
			if (result == UNSUPPORTED)
				throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not supported by the stand-in OLAP server");
			return result;
		}));
	}
}
